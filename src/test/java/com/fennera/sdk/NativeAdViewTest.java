package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

public class NativeAdViewTest extends AdTestBase {
    private int mark;
    private FrameLayout container;
    private LinearLayout appViews;
    private TextView title;
    private TextView desc;
    private ImageView image;

    @Before
    public void markRequests() {
        mark = server.requests().size();
    }

    /** The app's ad area with its own views; the image view is w x h, or not yet in the layout when w is 0. */
    private void loadNative(String unit, int imageWidth, int imageHeight) throws InterruptedException {
        container = new FrameLayout(activity);
        appViews = new LinearLayout(activity);
        appViews.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(activity);
        desc = new TextView(activity);
        image = new ImageView(activity);
        ImageView logo = new ImageView(activity);
        appViews.addView(title);
        appViews.addView(desc);
        appViews.addView(logo, new LinearLayout.LayoutParams(50, 50));
        if (imageWidth > 0) {
            appViews.addView(image, new LinearLayout.LayoutParams(imageWidth, imageHeight));
        }
        container.addView(appViews);
        activity.setContentView(container);
        idleFor(100);

        events.clear();
        NativeAdView ad = new NativeAdView(activity, container).setTitleView(title).setDescritionView(desc)
                .setAdImageView(image).setAdLogoView(logo).setUnitId(unit);
        ad.setAdListener((result, error) -> events.add("loaded " + result + " " + error));
        ad.loadAd();
        idleUntil(() -> !events.isEmpty());
    }

    private boolean requestedInThisTest(String part) {
        return server.requests().stream().skip(mark).anyMatch(r -> r.contains(part));
    }

    /** The shown site01 ad's image name: site01_a for "Site Ad One", site01_b for "Site Ad Two". */
    private String imageName() {
        return title.getText().toString().equals("Site Ad One") ? "/site01_a" : "/site01_b";
    }

    private String redPart(TextView view) {
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    @Test
    public void siteAdFillsTheAppsViewsAndTapOpensItsLanding() throws Exception {
        loadNative("site01", 200, 200);
        assertEquals("loaded true ", events.get(0));
        String shown = title.getText().toString();
        assertTrue(shown, shown.equals("Site Ad One") || shown.equals("Site Ad Two"));
        assertEquals(shown.equals("Site Ad One") ? "Site ad one" : "Site ad two", desc.getText().toString());
        assertEquals(View.VISIBLE, container.getVisibility());

        idleUntil(() -> image.getDrawable() != null);
        assertTrue("a square view gets the square image", requestedInThisTest(imageName() + "_850_800.jpg"));
        idleUntil(() -> requestedInThisTest("/sNo/site01/VIEW"));

        container.performClick();
        Intent landing = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("http://shop.example/landing?sc=site01&adgubun=AT", landing.getDataString());
    }

    @Test
    public void unknownUnitGetsNoFillAndNoUnitIsRefused() throws Exception {
        loadNative("nosuchunit", 200, 200);
        assertEquals("loaded false No fill", events.get(0));
        assertEquals(View.INVISIBLE, container.getVisibility());

        assertThrows(IllegalArgumentException.class, () -> new NativeAdView(activity, container).loadAd());
    }

    @Test
    public void withMediationOffTheAdIsShownToo() throws Exception {
        Key.isMediation = false;
        try {
            loadNative("site01", 200, 200);
        } finally {
            Key.isMediation = true;
        }
        assertEquals("loaded true ", events.get(0));
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Site Ad"));
    }

    @Test
    public void productShowsNameWithRedPriceAndCtaAdItsCallToAction() throws Exception {
        loadNative("product01", 200, 200);
        assertEquals("loaded true ", events.get(0));
        assertEquals("", title.getText().toString()); // the title view gets site_title, which product01 lacks
        assertTrue(desc.getText().toString(), desc.getText().toString().startsWith("Product One\n"));
        assertEquals("12,345원", redPart(desc));

        loadNative("cta01", 200, 200);
        assertTrue(desc.getText().toString(), desc.getText().toString().startsWith("CTA Product\n"));
        assertEquals("지금 구매", redPart(desc));
    }

    @Test
    public void imageIsChosenByTheViewShape() throws Exception {
        // 2:1 — site01 has no wide image, so its plain img
        loadNative("site01", 400, 200);
        idleUntil(() -> image.getDrawable() != null);
        assertTrue("a 2:1 view gets the plain img", requestedInThisTest(imageName() + ".jpg"));

        // not laid out yet (0 x 0): taken as square, so the square image
        mark = server.requests().size();
        loadNative("site01", 0, 0);
        appViews.addView(image, new LinearLayout.LayoutParams(300, 300));
        idleUntil(() -> image.getDrawable() != null);
        assertTrue("a 0 x 0 view is taken as square", requestedInThisTest(imageName() + "_850_800.jpg"));
    }
}
