/*
 * Ad-request helpers. getDefaultParams builds the shared device fields, getFenneraAdData adds the
 * request flags and posts them with the unit id "s" in the query, and answer delivers every
 * outcome to the callback on the main thread. setApFrequency stores the site code that
 * getDefaultParams sends as "frequency" on later requests, so each request tells the server about
 * the last shown ad. The other methods read query parameters, format numbers, find an image's most
 * common colour and pick the next shortcut entry not yet installed.
 */
package com.fennera.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fennera.db.BaconDB;
import com.fennera.manager.FenneraHttpService;
import com.fennera.manager.LogPrint;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * What every ad request carries; callers add "s".
     */
    public static Map<String, String> getDefaultParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("package", context.getPackageName());
        params.put("os", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        // Unset preference keys send "" rather than leaving the field out.
        params.put("au_id", SpManager.getString(context, "Key.AUID"));
        params.put("frequency", SpManager.getString(context, "Key.AP_FREQUENCY"));
        return params;
    }

    /**
     * Requests the unit's ad. The callback runs on the main thread, with the response or with
     * false and a message.
     */
    public static void getFenneraAdData(Context context, String s, Map<String, String> params, boolean isInterval, int imageLimit, boolean isPreview, final iFenneraCommonAdCallback callback) {
        // params is changed in place, so the caller's map keeps these three entries after the
        // call.
        params.put("interval", String.valueOf(isInterval));
        params.put("imageLimit", String.valueOf(imageLimit));
        params.put("preview", String.valueOf(isPreview));

        final String url = Url.DOMAIN_PROTOCOL + "www.adserver.example/servlet/adbnMobileBanner" + "?s=" + s;
        FenneraHttpService.post(context, url, params, "urlencoded").enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Any failed HTTP status or empty body is reported as "NoConnectNetwork", not only
                // a lost connection.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    answer(callback, false, null, "NoConnectNetwork");
                    return;
                }
                try {
                    String resultResponse = response.body().string();
                    // Empty text, a body that doesn't start with "{", or one containing the fixed
                    // userid text all count as no ad.
                    if (TextUtils.isEmpty(resultResponse) || resultResponse.contains("userid=sampleuser01") || !resultResponse.startsWith("{")) {
                        answer(callback, false, null, "No fill");
                        return;
                    }
                    // A body that starts with "{" but isn't valid JSON throws here and is answered
                    // below with the exception text.
                    answer(callback, true, new JSONObject(resultResponse), "");
                } catch (Exception e) {
                    LogPrint.d("ERROR", "error => " + e.toString());
                    answer(callback, false, null, e.toString());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogPrint.d("ERROR", "error => " + e.toString());
                answer(callback, false, null, e.toString());
            }
        });
    }

    private static void answer(final iFenneraCommonAdCallback callback, final boolean success, final JSONObject data, final String message) {
        // Posting to the main looper lets the callback touch views; the callback runs after the
        // current main-thread work, never inside this call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoadedFenneraAdData(success, data, message);
            }
        });
    }

    /**
     * The query parameter's value, "" when absent.
     */
    public static String getParameter(String url, String name) {
        try {
            // getQueryParameter decodes the value; anything thrown, such as from an unreadable
            // url, reads as "".
            String value = Uri.parse(url).getQueryParameter(name);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "12345" -> "12,345"; text that is no whole number stays as it is.
     */
    public static String getCommaNumeric(String number) {
        try {
            // Spaces at either end are trimmed before parsing; "-1234567" gives "-1,234,567",
            // while "12.5" stays "12.5".
            return String.format(Locale.US, "%,d", Long.parseLong(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * Records the site code of a shown ad, which the next requests send.
     */
    public static void setApFrequency(Context context, String siteCode) {
        SpManager.setString(context, "Key.AP_FREQUENCY", siteCode);
    }

    /**
     * The image's most frequent colour, as 0xRRGGBB.
     */
    public static int setPalette(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<Integer, Integer> counts = new HashMap<>();
        int dominant = 0;
        int most = 0;
        for (int pixel : pixels) {
            // Alpha is dropped, so pixels that differ only in transparency count as one colour.
            int color = pixel & 0xFFFFFF;
            Integer count = counts.get(color);
            count = count == null ? 1 : count + 1;
            counts.put(color, count);
            // The test is strict >, so on a tie the colour that reached the count first stays: red
            // and blue pixels alternating, red first, give red.
            if (count > most) {
                most = count;
                dominant = color;
            }
        }
        return dominant;
    }

    /**
     * A stored shortcut list entry that the user hasn't installed yet; "" when none is left.
     * Records older than a week are dropped first.
     */
    public static String getBaconData(Context context) {
        JSONArray list = Utils.getBaconList(SpManager.getString(context, "Key.BACON_URL_LIST_DATA"));
        if (list == null) {
            return "";
        }

        BaconDB baconDB = new BaconDB(context);
        // Purging records older than 7 days first lets sites installed before then be offered
        // again.
        baconDB.removeFirstIconInfo(7);
        try {
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                // site_title is decoded from URL encoding before the lookup; when site_url is
                // non-empty the database matches by URL alone, otherwise by title, as BaconDBTest
                // shows.
                String title = URLDecoder.decode(entry.optString("site_title"), "UTF-8");
                if (!baconDB.isInstallIconInfo(title, entry.optString("site_url"))) {
                    // Entries are checked in list order, so the first one not installed wins; an
                    // entry that fails to read stops the scan and yields "".
                    return entry.toString();
                }
            }
        } catch (Exception e) {
            LogPrint.e("getBaconData()", e);
        }
        return "";
    }
}
