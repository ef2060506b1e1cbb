/*
 * Tests EndingPopup, which takes its unit from shared preferences and can preload. loadAd(true)
 * fetches an ad into a preference cache with a fetch time and shows nothing. loadAd(false) shows
 * the cached ad and empties the cache, fetching again first if the cache is over an hour old. The
 * server's request counts tell whether a fetch happened.
 */
package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.fennera.manager.SpManager;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class EndingPopupTest extends AdTestBase {

    /**
     * The preference keys under which the popup keeps the cached response and its fetch time.
     */
    private static final String CACHE = "Key.ENDING_CACHE_DATA";
    private static final String CACHE_TIME = "Key.ENDING_CACHE_DATA_TIME";

    private long adRequests() {
        return count("adbnMobileBanner?s=site01");
    }

    /** A popup of unit site01 whose ad was fetched into the cache by loadAd(true). */
    private EndingPopup preloaded() throws InterruptedException {
        // The popup reads its unit from this preference rather than from a setter.
        SpManager.setString(activity, "Key.FENNERA_MEDIA_ENDING_S_VALUE", "site01");
        EndingPopup popup = new EndingPopup(activity, endingCallback());
        popup.loadAd(true);
        // A non-zero cache time marks the preload as written to preferences, not merely reported.
        idleUntil(() -> SpManager.getLong(activity, CACHE_TIME) > 0);
        assertEquals(Arrays.asList("loaded true "), events);
        assertFalse(popup.isShowing());
        return popup;
    }

    @Test
    public void preloadCachesTheAdThatTheNextCallShows() throws Exception {
        EndingPopup popup = preloaded();
        // Takes the first ad of the cached response (client[0].data[0]) to compare with what the
        // popup then shows.
        JSONObject ad = new JSONObject(SpManager.getString(activity, CACHE))
                .getJSONArray("client").getJSONObject(0).getJSONArray("data").getJSONObject(0);
        long requests = adRequests();

        popup.loadAd(false);
        idleUntil(popup::isShowing);
        // The count is unchanged because the fresh cache was used without a new request.
        assertEquals(requests, adRequests());
        // Showing consumes the cache and leaves an empty string.
        assertEquals("", SpManager.getString(activity, CACHE));
        assertEquals(ad.getString("pnm"), ((TextView) popup.findViewById(R.id.t_title)).getText().toString());

        popup.findViewById(R.id.t_img).performClick();
        assertEquals("ADCLICK", events.get(1));
        Intent landing = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        // Tapping the image opens the ad's drcUrl as it is.
        assertEquals(ad.getString("drcUrl"), landing.getDataString());

        popup.findViewById(R.id.btn_layout).performClick();
        assertEquals("CLOSE", events.get(2));
        idleFor(200);
        assertFalse(popup.isShowing());
    }

    @Test
    public void anAdCachedOverAnHourAgoIsFetchedAgainAndBackCancels() throws Exception {
        EndingPopup popup = preloaded();
        // Moving the stored time back 61 minutes puts the cache past the one-hour limit, so
        // exactly one new request follows.
        SpManager.setLong(activity, CACHE_TIME, SpManager.getLong(activity, CACHE_TIME) - 61 * 60 * 1000);
        long requests = adRequests();

        popup.loadAd(false);
        idleUntil(popup::isShowing);
        assertEquals(requests + 1, adRequests());

        popup.onBackPressed();
        assertEquals("CANCEL", events.get(events.size() - 1));
        assertFalse(popup.isShowing());
    }

    @Test
    public void withoutNetworkReportsItOnceAndRequestsNothing() throws Exception {
        SpManager.setString(activity, "Key.FENNERA_MEDIA_ENDING_S_VALUE", "site01");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        long requests = adRequests();
        new EndingPopup(activity, endingCallback()).loadAd(false);
        // The sleep and idle give a request or a late callback time to arrive; the exact event
        // list then proves a single report and nothing more.
        Thread.sleep(1000);
        idleFor(20);
        assertEquals("[loaded false noConnectNetwork]", events.toString());
        assertEquals(requests, adRequests());
    }
}
