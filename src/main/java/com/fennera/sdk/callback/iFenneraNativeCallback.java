/*
 * Reports a native ad's load result and its error text.
 */
package com.fennera.sdk.callback;

public interface iFenneraNativeCallback {
    void onLoadedAdInfo(boolean result, String errorStr);
}
