/*
 * Receives an ad request's outcome: success, the JSON or null, and error text.
 */
package com.fennera.sdk.callback;

import org.json.JSONObject;

public interface iFenneraCommonAdCallback {
    void onLoadedFenneraAdData(boolean result, JSONObject data, String errorStr);
}
