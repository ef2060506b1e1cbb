/*
 * Runs InterstitialDialog through each INTERSTITIAL_TYPE against the local server. NORMAL covers
 * products, FULL fills the screen, SMALL holds a RectBannerView, and SHORTCUT with video units
 * shows a WebView and a VideoView. The file also covers the failure reports and the one-hour ad
 * cache. Each test sets the type and unit before build(), waits for the first callback, then shows
 * the dialog and waits for opened. The server's request log proves the view, charge and ad
 * requests.
 */
package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fennera.manager.SpManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class InterstitialDialogTest extends AdTestBase {

    private InterstitialDialog load(Key.INTERSTITIAL_TYPE type, String unit) throws InterruptedException {
        // The first event of any kind ends the wait, so failed loads can be checked through this
        // helper too.
        InterstitialDialog dialog = new InterstitialDialog(activity, interstitialCallback()).setType(type).setUnitId(unit).build();
        dialog.loadAd();
        idleUntil(() -> !events.isEmpty());
        return dialog;
    }

    private InterstitialDialog loadAndShow(Key.INTERSTITIAL_TYPE type, String unit) throws InterruptedException {
        InterstitialDialog dialog = load(type, unit);
        assertEquals("loaded true ", events.get(0));
        dialog.show();
        idleUntilEvent("opened");
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String text(InterstitialDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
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
        // Showing sends a VIEW request for the unit, and the wait fails after 15 seconds if it
        // never arrives.
        idleUntil(() -> requested("/sNo/product01/VIEW"));

        // The whole image area is the tap target; a tap reports ADCLICK and opens the landing.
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

    @Test
    public void fullShowsTheSiteAdOnTheWholeScreenAndCloses() throws Exception {
        InterstitialDialog dialog = loadAndShow(Key.INTERSTITIAL_TYPE.FULL, "site01");
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        // FULL sizes the window to the display in pixels.
        assertEquals(screen.widthPixels, window.width);
        assertEquals(screen.heightPixels, window.height);

        String title = text(dialog, R.id.t_title);
        // site01 has two site ads and either may be chosen; the description checked must belong to
        // the same ad as the title.
        assertTrue(title, title.equals("Site ad one") || title.equals("Site ad two"));
        assertEquals(title.endsWith("one") ? "The first site ad" : "The second site ad", text(dialog, R.id.t_desc));

        dialog.findViewById(R.id.btn_layout).performClick();
        assertTrue(events.contains("CLOSE") && events.contains("closed"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void smallShowsTheAdAsABannerThatOpensTheLanding() throws Exception {
        // The count is taken first because earlier tests also send VIEW requests for site01.
        long views = count("www.adserver.example/servlet/API/ver3.0/JSON/sNo/site01/VIEW");
        InterstitialDialog dialog = loadAndShow(Key.INTERSTITIAL_TYPE.SMALL, "site01");
        // SMALL is a 300 dp square; at a density of 2.0, each side is 600 px.
        int side = Math.round(300 * activity.getResources().getDisplayMetrics().density);
        assertEquals(side, dialog.getWindow().getAttributes().width);
        assertEquals(side, dialog.getWindow().getAttributes().height);

        ViewGroup container = dialog.findViewById(R.id.container);
        // The banner is added to the container later, so the test waits for it, then for its
        // image, then for a new VIEW request.
        idleUntil(() -> container.getChildCount() == 1);
        RectBannerView banner = (RectBannerView) container.getChildAt(0);
        ImageView image = banner.findViewById(R.id.t_img);
        idleUntil(() -> image.getDrawable() != null);
        idleUntil(() -> count("www.adserver.example/servlet/API/ver3.0/JSON/sNo/site01/VIEW") > views);

        banner.performClick();
        Intent landing = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        // Tapping the banner opens the ad's landing with adgubun added.
        assertEquals("http://shop.example/landing?sc=site01&adgubun=AT", landing.getDataString());
    }

    @Test
    public void videoAdShowsHtmlAndVideoAndChargesOnSkip() throws Exception {
        InterstitialDialog dialog = loadAndShow(Key.INTERSTITIAL_TYPE.SHORTCUT, "video01");
        WebView top = dialog.findViewById(R.id.top_web_view);
        VideoView video = dialog.findViewById(R.id.t_video);
        // A short idle lets the posted HTML load run before the WebView is inspected.
        idleFor(10);
        assertEquals("<html><body><a href='http://shop.example/video'>Video Ad</a></body></html>",
                shadowOf(top).getLastLoadDataWithBaseURL().data);
        ShadowVideoView player = shadowOf(video);
        assertEquals("http://img.adcdn.example/video/ad.mp4", player.getVideoURIString());

        // The test fires onPrepared itself, which starts the skip countdown.
        player.getOnPreparedListener().onPrepared(null);
        TextView skip = dialog.findViewById(R.id.skip_tv);
        idleFor(1000);
        // One second in, the label shows a count of 4. Tapping now does not close the video, as
        // the visibility check below shows.
        assertEquals("4초 후 Skip ", skip.getText().toString());
        skip.performClick();
        idleFor(6000);
        // When the countdown ends, the label reads plain Skip and the video is still visible.
        assertEquals(" Skip ", skip.getText().toString());
        assertEquals(View.VISIBLE, video.getVisibility());

        long charges = count("/servlet/charge?ad=v1");
        // A tap after the countdown hides the video and sends a charge request carrying ctype=all
        // and chargeSec.
        skip.performClick();
        assertEquals(View.GONE, video.getVisibility());
        idleUntil(() -> count("/servlet/charge?ad=v1") > charges);
        // reduce keeps the last matching request, which is the one this tap caused.
        String charge = server.requests().stream().filter(r -> r.contains("/servlet/charge?ad=v1")).reduce((a, b) -> b).get();
        assertTrue(charge, charge.contains("ctype=all") && charge.contains("chargeSec="));
    }

    @Test
    public void video600LayoutTakesPageProgressWithoutAProgressBar() throws Exception {
        InterstitialDialog dialog = loadAndShow(Key.INTERSTITIAL_TYPE.SHORTCUT, "video600");
        WebView bottom = dialog.findViewById(R.id.web_view);
        // The video600 layout has no progress bar, so progress updates up to 100 must be handled
        // without one and leave the dialog open.
        assertEquals(null, dialog.findViewById(R.id.pb));
        shadowOf(bottom).getWebChromeClient().onProgressChanged(bottom, 50);
        shadowOf(bottom).getWebChromeClient().onProgressChanged(bottom, 100);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void callToActionTakesThePlaceOfThePrice() throws Exception {
        InterstitialDialog dialog = loadAndShow(Key.INTERSTITIAL_TYPE.NORMAL, "cta01");
        // For cta01, the price view shows the call-to-action text in place of a price.
        assertEquals("지금 구매", text(dialog, R.id.t_price));
    }

    @Test
    public void reportsNoFillMissingUnitAndShowBeforeLoad() throws Exception {
        load(Key.INTERSTITIAL_TYPE.NORMAL, "nounit");
        assertEquals("loaded false No fill", events.get(0));

        events.clear();
        // show() without a load reports the failure at once, with no idling needed.
        new InterstitialDialog(activity, interstitialCallback()).build().show();
        assertEquals("loaded false Empty Ad data.. please load() first", events.get(0));

        events.clear();
        new InterstitialDialog(activity, interstitialCallback()).build().loadAd();
        idleFor(7000);
        // Without a unit, the Empty UnitId report arrives late but within 7000 ms of looper time,
        // and it is the only event.
        assertEquals("[loaded false Empty UnitId]", events.toString());
    }

    @Test
    public void cachedAdIsFetchedAgainAfterAnHour() throws Exception {
        String ads = "adbnMobileBanner?s=product01";
        long before = count(ads);
        InterstitialDialog dialog = load(Key.INTERSTITIAL_TYPE.NORMAL, "product01");
        // The first load makes exactly one ad request.
        assertEquals(before + 1, count(ads));

        events.clear();
        dialog.loadAd();
        idleUntil(() -> !events.isEmpty());
        assertEquals("loaded true ", events.get(0));
        // A second load within the hour is served from the cache without a new request.
        assertEquals(before + 1, count(ads));

        events.clear();
        // Setting the cache time 61 minutes back expires the cache, so this load asks the server
        // again.
        SpManager.setLong(activity, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis() - 61 * 60 * 1000);
        dialog.loadAd();
        idleUntil(() -> !events.isEmpty());
        assertEquals("loaded true ", events.get(0));
        assertEquals(before + 2, count(ads));
    }
}
