package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.fennera.db.BaconDB;
import com.fennera.manager.SpManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InterstitialShortcutTest extends AdTestBase {

    private InterstitialDialog loadMediated(Key.INTERSTITIAL_TYPE type) {
        InterstitialDialog dialog = new InterstitialDialog(activity, interstitialCallback())
                .setType(type).setUnitId("media01").build();
        dialog.loadAd();
        return dialog;
    }

    private void installSearchApp() {
        PackageInfo searchApp = new PackageInfo();
        searchApp.packageName = "com.nhn.android.search";
        shadowOf(activity.getPackageManager()).installPackage(searchApp);
    }

    @Test
    public void mediatedShortcutAdIsShownAndItsTapAddsTheShortcut() throws Exception {
        installSearchApp();

        InterstitialDialog dialog = loadMediated(Key.INTERSTITIAL_TYPE.NORMAL);
        idleUntilEvent("opened");
        assertTrue(requested("/sNo/bacon01/BACON?type=availableUrlList"));
        String list = SpManager.getString(activity, "Key.BACON_URL_LIST_DATA");
        assertTrue(list, list.contains("shop01") && list.contains("book01"));
        View window = dialog.getWindow().getDecorView();
        idleUntil(() -> window.getVisibility() == View.VISIBLE);
        assertEquals("쇼핑", ((TextView) dialog.findViewById(R.id.t_title)).getText().toString());

        dialog.findViewById(R.id.fullimg_layout).performClick();
        assertTrue(events.contains("ADCLICK"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FenneraService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("url"), service.getStringExtra("url").startsWith("naversearchapp://addshortcut"));
        assertTrue(new BaconDB(activity).isInstallIconInfo("쇼핑", "http://shop.example"));
        Intent landing = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("http://shop.example/", landing.getDataString());
    }

    @Test
    public void typeShortcutShowsAShortcutEntryAsAShortcutAdNotAVideo() throws Exception {
        installSearchApp();

        InterstitialDialog dialog = loadMediated(Key.INTERSTITIAL_TYPE.SHORTCUT);
        idleUntilEvent("opened");
        assertEquals("쇼핑", ((TextView) dialog.findViewById(R.id.t_title)).getText().toString());
    }

    @Test
    public void withoutTheSearchAppThereIsNoFill() throws Exception {
        loadMediated(Key.INTERSTITIAL_TYPE.NORMAL);
        idleUntil(() -> !events.isEmpty());
        assertEquals("[loaded false No fill]", events.toString());
    }
}
