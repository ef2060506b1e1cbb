package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

public class InterstitialDialogTest extends AdTestBase {

    private InterstitialDialog load(Key.INTERSTITIAL_TYPE type, String unit) throws InterruptedException {
        InterstitialDialog dialog = new InterstitialDialog(activity, interstitialCallback()).setType(type).setUnitId(unit).build();
        dialog.loadAd();
        idleUntil(() -> !events.isEmpty());
        return dialog;
    }

    @Test
    public void normalShowsTheProductWithItsPriceAndReportsTapAndClose() throws Exception {
        InterstitialDialog dialog = load(Key.INTERSTITIAL_TYPE.NORMAL, "product01");
        assertEquals("loaded true ", events.get(0));

        dialog.show();
        idleUntilEvent("opened");
        assertTrue(dialog.isShowing());
        assertEquals("12,345원", ((TextView) dialog.findViewById(R.id.t_price)).getText().toString());
        assertEquals("Product One", ((TextView) dialog.findViewById(R.id.t_title)).getText().toString());
        idleUntil(() -> requested("/sNo/product01/VIEW"));

        dialog.findViewById(R.id.fullimg_layout).performClick();
        assertTrue(events.contains("ADCLICK"));
        Intent landing = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertTrue(landing.getDataString().startsWith("http://shop.example/"));

        dialog.findViewById(R.id.btn_layout).performClick();
        assertTrue(events.contains("CLOSE"));
        assertTrue(events.contains("closed"));
        assertFalse(dialog.isShowing());
    }
}
