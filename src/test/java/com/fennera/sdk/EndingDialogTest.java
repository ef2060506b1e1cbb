/*
 * Drives the EndingDialog exit dialog from load to close against the local server. It covers the
 * default dim layout for a product and for a site ad, the FULL layout, the failure reports and the
 * no-network path. Each test reads views by id and compares the events the callback recorded, plus
 * the Intent that a tap started.
 */
package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class EndingDialogTest extends AdTestBase {

    /** Builds, loads and shows an exit dialog of the unit; events hold only this dialog's. */
    private EndingDialog shown(EndingDialog dialog, String unit) throws InterruptedException {
        // Clearing first makes index 0 this load's result, even when a test shows a second dialog.
        events.clear();
        dialog.setUnitId(unit).build().loadAd();
        // Any first callback ends the wait, so a failed load shows up in the assertion below
        // rather than as a timeout.
        idleUntil(() -> !events.isEmpty());
        assertEquals("loaded true ", events.get(0));
        dialog.show();
        idleUntilEvent("opened");
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String title(EndingDialog dialog) {
        // The title view sits inside t_layout, which is the area the tests tap.
        return ((TextView) dialog.findViewById(R.id.t_layout).findViewById(R.id.t_title)).getText().toString();
    }

    @Test
    public void dimDialogShowsTheProductAndReportsTapAndOk() throws Exception {
        EndingDialog dialog = shown(new EndingDialog(activity, endingCallback()), "product01");
        // The shown price is comma-grouped, so 12345 becomes 12,345원.
        assertEquals("12,345원", ((TextView) dialog.findViewById(R.id.t_price)).getText().toString());
        assertEquals("Product One", title(dialog));

        dialog.findViewById(R.id.t_layout).performClick();
        assertTrue(events.contains("ADCLICK"));
        Intent landing = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        // The landing opened is the ad's URL with the unit, the product code and adgubun added as
        // query parameters.
        assertEquals("http://shop.example/landing?sc=product01&pcode=P100&adgubun=AT", landing.getDataString());

        dialog.findViewById(R.id.okBtn).performClick();
        // OK reports CLOSE and then closed. Only the last two entries are compared because the
        // earlier tap added ADCLICK.
        assertEquals(Arrays.asList("CLOSE", "closed"), events.subList(events.size() - 2, events.size()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dimDialogShowsTheSiteAndCloseOrBackCancels() throws Exception {
        EndingDialog dialog = shown(new EndingDialog(activity, endingCallback()), "site01");
        assertEquals("Site One", title(dialog));
        dialog.findViewById(R.id.closeBtn).performClick();
        // The close button reports CANCEL, not CLOSE, just as the back key does below.
        assertEquals(Arrays.asList("CANCEL", "closed"), events.subList(events.size() - 2, events.size()));
        assertFalse(dialog.isShowing());

        // A fresh dialog is needed since the first one is dismissed; shown() clears the events
        // again.
        dialog = shown(new EndingDialog(activity, endingCallback()), "site01");
        dialog.onBackPressed();
        assertEquals(Arrays.asList("CANCEL", "closed"), events.subList(events.size() - 2, events.size()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fullDialogShowsTheAdNameAndItsButtonCloses() throws Exception {
        EndingDialog dialog = shown(new EndingDialog(activity, endingCallback()).setType(Key.ENDING_TYPE.FULL), "site01");
        // The FULL layout has no okBtn, so findViewById returns null.
        assertNull(dialog.findViewById(R.id.okBtn));
        // site01 serves two site ads and either may be picked, so both names are accepted.
        assertTrue(Arrays.asList("Site Ad One", "Site Ad Two").contains(title(dialog)));

        dialog.findViewById(R.id.btn_layout).performClick();
        assertEquals(Arrays.asList("CLOSE", "closed"), events.subList(events.size() - 2, events.size()));
        // The dismiss is checked only after 200 ms of looper time, which covers a delayed dismiss.
        idleFor(200);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reportsNoFillShowBeforeLoadAndMissingUnit() throws Exception {
        // A unit the server has no ad for yields No fill.
        new EndingDialog(activity, endingCallback()).setUnitId("nosuchunit").build().loadAd();
        idleUntil(() -> !events.isEmpty());
        assertEquals("loaded false No fill", events.get(0));

        EndingDialog dialog = new EndingDialog(activity, endingCallback()).setUnitId("site01").build();
        // show() before any load reports the failure through onLoadedAdInfo without showing
        // anything, and does so at once, since no idling happens before the check.
        dialog.show();
        assertEquals("loaded false Empty Ad data.. please load() first", events.get(1));
        assertFalse(dialog.isShowing());

        new EndingDialog(activity, endingCallback()).build().loadAd();
        // With no unit id the report arrives late: nothing is recorded after 6200 ms of looper
        // time, but it is there by 6400 ms.
        idleFor(6200);
        assertEquals(2, events.size());
        idleFor(200);
        assertEquals("loaded false Empty UnitId", events.get(2));
    }

    @Test
    public void withoutNetworkReportsItAndRequestsNothing() throws Exception {
        // Clearing the active network info makes the connectivity check see no network at all.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        long requests = count("adbnMobileBanner?s=site01");
        new EndingDialog(activity, endingCallback()).setUnitId("site01").build().loadAd();
        idleFor(20);
        // The real sleep gives any background request time to reach the server, so an unchanged
        // count means none was sent.
        Thread.sleep(1000);
        idleFor(20);
        assertEquals("[loaded false noConnectNetwork]", events.toString());
        assertEquals(requests, count("adbnMobileBanner?s=site01"));
    }
}
