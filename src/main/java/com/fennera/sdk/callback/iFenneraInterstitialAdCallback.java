/*
 * Interstitial events: load result, click or close code, opened and closed.
 */
package com.fennera.sdk.callback;

import com.fennera.sdk.Key;

public interface iFenneraInterstitialAdCallback {
    void onLoadedAdInfo(boolean result, String errorStr);

    void onClickEvent(Key.INTERSTITIAL_KEYCODE code);

    void onOpened();

    void onClosed();
}
