/*
 * Mediation outcomes: onLoadedAdData carries the response text and the chosen network,
 * onAdFailedToLoad a message, and the rest report display events.
 */
package com.fennera.sdk.callback;

import com.fennera.manager.AdapterObject;

public interface iFenneraMediationCallback {
    void onLoadedAdData(String data, AdapterObject adapterObject);

    void onAdAdapter(AdapterObject adapterObject);

    void onAdClosed();

    void onAdCancel();

    void onAdFailedToLoad(String message);

    void onAdImpression();

    void onAdClicked();

    void onAppFinish();
}
