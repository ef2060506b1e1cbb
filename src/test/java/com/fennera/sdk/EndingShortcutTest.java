/*
 * Covers the SHORTCUT type of EndingDialog, which can show an entry from a stored shortcut list
 * instead of a regular ad and offer to install a home-screen shortcut to that site. Each test
 * seeds the preferences that hold the list and its unit, then loads and shows the dialog. It
 * checks the shortcut panel, the check-box text and the requests the server counted. The check box
 * state and a visible flag live in preferences, so what a dialog shows depends on earlier loads
 * and choices.
 */
package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennera.db.BaconDB;
import com.fennera.manager.SpManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class EndingShortcutTest extends AdTestBase {

    /** The appbacon shortcut list as the stand-in server answers it. */
    private static String bacon01() throws Exception {
        // Reads from the same data directory the server serves, so the test and the server see the
        // same list.
        return Files.readString(Paths.get("stubs/server/data/bacon/bacon01.json"));
    }

    /** The list and unit stored as MediationManager stores them for an appbacon response. */
    private void storeShortcuts(String list) {
        SpManager.setString(activity, "Key.BACON_URL_LIST_DATA", list);
        SpManager.setString(activity, "Key.FENNERA_MEDIA_BACON_S_VALUE", "bacon01");
    }

    /** bacon01's list holding only the given site. */
    private static String only(String siteCode) throws Exception {
        // Keeps only the entries whose site_code matches, leaving the dialog a single candidate.
        JSONArray all = new JSONObject(bacon01()).getJSONArray("list");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("site_code").equals(siteCode)) {
                kept.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("list", kept).toString();
    }

    /** Loads the dialog; returns how many site01 ad requests that made. */
    private long load(EndingDialog dialog) throws InterruptedException {
        long before = count("adbnMobileBanner?s=site01");
        events.clear();
        dialog.loadAd();
        idleUntil(() -> !events.isEmpty());
        assertEquals("loaded true ", events.get(0));
        // The difference in site01 ad requests; 0 means the load was served from the shortcut list
        // without asking for a regular ad.
        return count("adbnMobileBanner?s=site01") - before;
    }

    private void show(EndingDialog dialog) throws InterruptedException {
        dialog.show();
        idleUntilEvent("opened");
    }

    private EndingDialog shortcutDialog() {
        return new EndingDialog(activity, endingCallback()).setType(Key.ENDING_TYPE.SHORTCUT).setUnitId("site01").build();
    }

    private boolean shortcutShown(EndingDialog dialog) {
        // A visible bacon_bg means the shortcut panel is shown instead of a regular ad.
        return dialog.findViewById(R.id.bacon_bg).getVisibility() == View.VISIBLE;
    }

    private String checkText(EndingDialog dialog) {
        return ((CheckBox) dialog.findViewById(R.id.bacon_check)).getText().toString();
    }

    @Test
    public void tapWithTheBoxCheckedInstallsTheSiteShortcut() throws Exception {
        storeShortcuts(bacon01());
        // This user id ends up on the tap's landing URL as au_id.
        SpManager.setString(activity, "Key.AUID", "user7");
        EndingDialog dialog = shortcutDialog();
        // No ad request is made because a shortcut entry serves the load.
        assertEquals(0, load(dialog));
        show(dialog);
        assertTrue(shortcutShown(dialog));
        assertTrue(((CheckBox) dialog.findViewById(R.id.bacon_check)).isChecked());
        String title = ((TextView) dialog.findViewById(R.id.t_title)).getText().toString();
        // Either entry may be picked, so the expected texts depend on the title: the shop entry's
        // check text contains its title, while the other entry's text does not name the site.
        boolean shop = title.equals("쇼핑");
        assertTrue(title, shop || title.equals("Book Store"));
        assertEquals(shop ? "쇼핑 의 바로가기를 설치합니다." : "해당 사이트의 바로가기를 설치합니다.", checkText(dialog));
        String siteUrl = shop ? "http://shop.example" : "http://book.example";

        long logs = count("/sdkLog/");
        dialog.findViewById(R.id.t_layout).performClick();
        assertTrue(events.contains("ADCLICK"));
        String landing = nextStartedActivity().getDataString();
        // The tap opens the ad server's redirect for the entry's site code rather than the site
        // itself.
        assertTrue(landing, landing.startsWith("http://www.adserver.example/bacon/go?sc=" + (shop ? "shop01" : "book01") + "&slink="));
        assertTrue(landing, landing.endsWith("&au_id=user7&bacon_drc=Y"));

        // The install comes later: after 5000 ms of looper time, a new sdkLog request marks it as
        // done.
        idleFor(5000);
        idleUntil(() -> count("/sdkLog/") > logs);
        // Installing starts ShortcutActivity with the title, site link and icon path as extras,
        // and records the icon in BaconDB.
        Intent pin = nextStartedActivity();
        assertEquals(ShortcutActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals(title, pin.getStringExtra("title"));
        assertEquals(siteUrl, pin.getStringExtra("linkUrl"));
        assertEquals("http://img.adcdn.example/icon/" + (shop ? "shop01" : "book01") + ".png", pin.getStringExtra("logoPath"));
        assertTrue(new BaconDB(activity).isInstallIconInfo(title, siteUrl));
    }

    @Test
    public void uncheckingTheBoxIsStoredAndTurnsShortcutModeOff() throws Exception {
        storeShortcuts(bacon01());
        // isLoaded() is already true before any load while shortcut mode is on.
        assertTrue(shortcutDialog().isLoaded());
        EndingDialog dialog = shortcutDialog();
        load(dialog);
        show(dialog);
        // The box starts checked, so this click unchecks it; the choice is saved as false, and a
        // new shortcut dialog then reports not loaded.
        dialog.findViewById(R.id.bacon_check).performClick();

        assertFalse(SpManager.getBoolean(activity, "Key.BACON_ENDING_CHECKABLE"));
        assertFalse(shortcutDialog().isLoaded());
    }

    @Test
    public void shortcutAndRegularAdsAlternate() throws Exception {
        // With a one-entry list, loads alternate: first the shortcut, then a regular ad, then the
        // shortcut again.
        storeShortcuts(only("shop01"));
        EndingDialog dialog = shortcutDialog();
        assertEquals(0, load(dialog));
        show(dialog);
        assertTrue(shortcutShown(dialog));
        assertEquals("쇼핑 의 바로가기를 설치합니다.", checkText(dialog));
        // Once a shortcut has been shown the visible flag is false, and the next load goes to a
        // regular ad.
        assertFalse(SpManager.getBoolean(activity, "Key.BACON_ENDING_VISIBLE"));
        dialog.findViewById(R.id.okBtn).performClick();

        // This load makes one site01 request and shows the regular site ad.
        assertEquals(1, load(dialog));
        show(dialog);
        assertFalse(shortcutShown(dialog));
        assertEquals("Site One", ((TextView) dialog.findViewById(R.id.t_title)).getText().toString());
        dialog.findViewById(R.id.okBtn).performClick();

        // After the list is replaced, the next load is a shortcut again, now for book01.
        storeShortcuts(only("book01"));
        assertEquals(0, load(dialog));
        show(dialog);
        assertTrue(shortcutShown(dialog));
        assertEquals("해당 사이트의 바로가기를 설치합니다.", checkText(dialog));
    }
}
