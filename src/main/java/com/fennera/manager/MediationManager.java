/*
 * Given an ad response held in mResponse, LoadMediation walks its network list and reports the
 * first entry this build can serve through onLoadedAdData. It always passes the whole response as
 * text, along with an AdapterObject naming that entry. Entries of other networks are logged and
 * skipped, and a list with no usable entry ends in onAdFailedToLoad with "No fill". init()
 * replaces the response, so one manager can be reused for a new one.
 */
package com.fennera.manager;

import android.content.Context;

import com.fennera.sdk.callback.iFenneraMediationCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks the ad network for an ad response. The response's "mediation" array names the networks
 * to try, in order ({"name": ..., "unit_id": ...}); without one, the response is the library's
 * own ad.
 */
public class MediationManager {
    private final Context mContext;
    private JSONObject mResponse;

    public MediationManager(Context context, JSONObject response, String adType) {
        mContext = context;
        init(response);
    }

    public void init(JSONObject response) {
        mResponse = response;
    }

    public void LoadMediation(iFenneraMediationCallback callback) {
        JSONArray networks = mResponse.optJSONArray("mediation");
        // No list, or an empty one, means the library's own ad, with an empty unit id.
        if (networks == null || networks.length() == 0) {
            callback.onLoadedAdData(mResponse.toString(), new AdapterObject("fennera", ""));
            return;
        }

        for (int i = 0; i < networks.length(); i++) {
            JSONObject network = networks.optJSONObject(i);
            String name = network == null ? "" : network.optString("name");
            String unitId = network == null ? "" : network.optString("unit_id");

            // Names compare ignoring case; a missing name or a non-object entry reads "" and is
            // skipped.
            if (name.equalsIgnoreCase("appbacon")) {
                // the shortcut unit is what the dialogs read and send shortcut installs to
                SpManager.setString(mContext, "Key.FENNERA_MEDIA_BACON_S_VALUE", unitId);
            } else if (!name.equalsIgnoreCase("fennera")) {
                LogPrint.d("mediation " + name + " skipped: its SDK is not in this build");
                continue;
            }

            callback.onLoadedAdData(mResponse.toString(), new AdapterObject(name, unitId));
            return;
        }

        callback.onAdFailedToLoad("No fill");
    }
}
