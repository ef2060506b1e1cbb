/*
 * Builds a plain layout in code and wires three ad kinds to it: a native ad that fills the title
 * and image views inside a container, an interstitial that shows itself as soon as its load
 * callback reports success, and an exit dialog loaded up front so the back key can show it. Every
 * callback appends a line to log, the only state the callbacks share and the one a test reads to
 * see what happened. Closing the exit dialog is what finishes the activity, so while that dialog
 * is loaded, back never ends the activity directly.
 */
package com.fennera.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.sdk.EndingDialog;
import com.fennera.sdk.InterstitialDialog;
import com.fennera.sdk.Key;
import com.fennera.sdk.NativeAdView;
import com.fennera.sdk.callback.iFenneraEndingPopupCallback;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The host app's part: a native ad in its own views, an interstitial shown once it is loaded,
 * and the exit dialog on back.
 */
public class ExampleActivity extends Activity {
    /**
     * Lines such as "native loaded true " in callback order; an empty error still leaves the
     * trailing space, so exact matches on this list depend on that spacing.
     */
    final List<String> log = new ArrayList<>();
    TextView nativeTitle;
    InterstitialDialog interstitial;
    EndingDialog ending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        nativeTitle = new TextView(this);
        ImageView nativeImage = new ImageView(this);
        // Fixed 600x300 pixel size for the image inside the container that NativeAdView is given.
        container.addView(nativeImage, 600, 300);
        root.addView(nativeTitle);
        root.addView(container);
        setContentView(root);

        NativeAdView nativeAd = new NativeAdView(this, container).setTitleView(nativeTitle).setAdImageView(nativeImage).setUnitId("site01");
        nativeAd.setAdListener((result, error) -> log.add("native loaded " + result + " " + error));
        nativeAd.loadAd();

        interstitial = new InterstitialDialog(this, new iFenneraInterstitialAdCallback() {
            @Override public void onLoadedAdInfo(boolean result, String error) {
                log.add("interstitial loaded " + result + " " + error);
                // The callback reads the field assigned once build() returns, so it relies on
                // loading finishing after that assignment.
                if (result) interstitial.show();
            }
            @Override public void onClickEvent(Key.INTERSTITIAL_KEYCODE code) { log.add("interstitial " + code); }
            @Override public void onOpened() { log.add("interstitial opened"); }
            @Override public void onClosed() { log.add("interstitial closed"); }
        }).setType(Key.INTERSTITIAL_TYPE.NORMAL).setUnitId("product01").build();
        interstitial.loadAd();

        ending = new EndingDialog(this, new iFenneraEndingPopupCallback() {
            @Override public void onLoadedAdInfo(boolean result, String error) { log.add("exit dialog loaded " + result + " " + error); }
            @Override public void onClickEvent(Key.ENDING_KEYCODE code) { log.add("exit dialog " + code); }
            @Override public void onOpened() { log.add("exit dialog opened"); }
            // Whatever button closed the exit dialog, closing it ends the activity.
            @Override public void onClosed() { log.add("exit dialog closed"); finish(); }
        }).setUnitId("site01").build();
        ending.loadAd();
    }

    @Override
    public void onBackPressed() {
        // Without a loaded exit dialog, back just finishes, so a failed or slow load never keeps
        // the user in the app.
        if (ending.isLoaded()) {
            ending.show();
        } else {
            finish();
        }
    }
}
