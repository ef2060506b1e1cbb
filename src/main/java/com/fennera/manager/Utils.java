/*
 * Static helpers used across the library: sizes from resources, date text that isOverDays reads
 * back, network and package checks, opening a link in a browser, fire-and-forget requests, and
 * reading shortcut lists. A shortcut list is JSON text with a "list" array. getBaconList parses
 * it, and the count and the random pick build on it, turning unreadable text into 0 or "".
 * getBaconInfo chains a fetch, a main-thread activity start, a database record and a log request.
 */
package com.fennera.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fennera.db.BaconDB;
import com.fennera.sdk.ShortcutActivity;
import com.fennera.sdk.Url;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * getDateTime and isOverDays share this format, so what one writes the other can parse.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Ignores the answer of a request that is sent and forgotten.
     */
    private static final Callback IGNORE = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            LogPrint.d("ERROR", "error => " + e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) {
        }
    };

    public static int convertDpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp gives 4.5, rounded
        // to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks the size up by name among the platform's resources; a device without that
        // dimension gets 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Now, as text that sorts as time does.
     */
    public static String getDateTime() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /**
     * true when the getDateTime() text is more than days old; false for an empty or unreadable one.
     */
    public static boolean isOverDays(String date, int days) {
        if (TextUtils.isEmpty(date)) {
            return false;
        }
        try {
            Date then = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(date);
            // days * 24L keeps the product in long; with days 7 the limit is 604800000 ms, and
            // something exactly that old is not over.
            return System.currentTimeMillis() - then.getTime() > days * 24L * 60 * 60 * 1000;
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean isConnectNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No system service and no active network both read as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flags 0 only ask whether the package exists; NameNotFoundException is the
            // not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens url as a new task in the device's browser, whose package is returned ("" when none is
     * resolved). With anyApp, the browser isn't picked, so that any app handling the url opens it.
     */
    public static String getBrowserPackageName(Context context, String url, boolean anyApp) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String packageName = "";
        ResolveInfo browser = context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), PackageManager.MATCH_DEFAULT_ONLY);
        // A result from the "android" package is the system chooser, given when no default is set,
        // so then no package is taken and the intent stays open to any app.
        if (browser != null && browser.activityInfo != null && !"android".equals(browser.activityInfo.packageName)) {
            packageName = browser.activityInfo.packageName;
            if (!anyApp) {
                intent.setPackage(packageName);
            }
        }

        // The intent starts even when no browser was found; FLAG_ACTIVITY_NEW_TASK lets a
        // non-activity context start it.
        context.startActivity(intent);
        return packageName;
    }

    /**
     * Sends an ad's view, fire and forget.
     */
    public static void sendAdImpression(Context context, String url, String increaseViewKey, String target, int count) {
        Map<String, String> params = new HashMap<>();
        params.put("increaseViewKey", increaseViewKey);
        params.put("target", target);
        params.put("count", String.valueOf(count));
        // url comes without a scheme, so DOMAIN_PROTOCOL is put in front.
        FenneraHttpService.get(context, Url.DOMAIN_PROTOCOL + url, params).enqueue(IGNORE);
    }

    /**
     * The number of entries in a shortcut list ({"list": [entry, ...]}); 0 when it can't be read.
     */
    public static int getBaconCount(String baconList) {
        JSONArray list = getBaconList(baconList);
        return list == null ? 0 : list.length();
    }

    /**
     * One entry of a shortcut list, as JSON text, chosen at random; "" when there is none.
     */
    public static String getRandomBacon(String baconList) {
        JSONArray list = getBaconList(baconList);
        if (list == null || list.length() == 0) {
            return "";
        }
        // A random index from 0 to length-1, with a new Random on each call.
        return list.optJSONObject(new Random().nextInt(list.length())).toString();
    }

    public static JSONArray getBaconList(String baconList) {
        try {
            // A missing or non-array "list", or text that isn't a JSON object, gives null.
            return new JSONObject(baconList).getJSONArray("list");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Fetches the site's shortcut ({"title", "link", "icon"}), has ShortcutActivity pin it, records
     * the icon and logs the install to logUrl.
     */
    public static void getBaconInfo(final Context context, String apiUrl, final String logUrl, final String siteUrl, final String baconId, final String siteCode) {
        // The log request reuses params, so both requests carry the same three fields.
        final Map<String, String> params = new HashMap<>();
        params.put("site_url", siteUrl);
        params.put("user_id", baconId);
        params.put("site_code", siteCode);

        FenneraHttpService.get(context, Url.DOMAIN_PROTOCOL + apiUrl, params).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogPrint.d("ERROR", "error => " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A failed status or a missing body ends here after logging, and nothing is
                    // started or recorded.
                    if (!response.isSuccessful() || response.body() == null) {
                        LogPrint.d("ERROR", "error => " + response.message());
                        return;
                    }
                    final JSONObject info = new JSONObject(response.body().string());
                    // OkHttp calls back on a background thread, so the activity start is posted to
                    // the main looper. The database insert and the log request below run at once
                    // on the callback thread, before or while the activity opens.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, ShortcutActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("title", info.optString("title"));
                            intent.putExtra("linkUrl", info.optString("link"));
                            intent.putExtra("logoPath", info.optString("icon"));
                            context.startActivity(intent);
                        }
                    });
                    // Records the install by title and siteUrl, which CommonUtils.getBaconData
                    // later checks so that installed sites are not offered.
                    new BaconDB(context).insertInstallIcon(info.optString("title"), siteUrl);
                    // logUrl is used as given, with no scheme added, unlike apiUrl.
                    FenneraHttpService.get(context, logUrl, params).enqueue(IGNORE);
                } catch (Exception e) {
                    LogPrint.e("getBaconInfo()", e);
                }
            }
        });
    }
}
