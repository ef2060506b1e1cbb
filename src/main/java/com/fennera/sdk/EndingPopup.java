/*
 * Shows an exit popup dialog holding a single ad, taken either from a response cached in shared
 * preferences or from a POST to the ad server. loadAd picks among three paths: cached data, no
 * network, or a network request. When isFinish is true it only prefetches: a fetched response is
 * stored with a timestamp for the next call, and the dialog is dismissed instead of shown.
 * Otherwise renderAd builds the view on the main thread, reports an impression and wires the click
 * handlers. If no callback is given, closing and most failures finish the hosting Activity, so the
 * context must then be an Activity.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import com.fennera.manager.LogPrint;
import com.fennera.manager.FenneraHttpService;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraEndingPopupCallback;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog using the ThemeDim style, which also acts as the click listener for its own close button.
 */
public class EndingPopup extends Dialog implements android.view.View.OnClickListener {

    /**
     * Cast to Activity wherever the popup has to finish its host.
     */
    private final Context context;
    /**
     * May be null; when it is, close and failure paths finish the Activity instead of reporting.
     */
    private iFenneraEndingPopupCallback callback = null;
    /**
     * Link opened from the mark image, read from the first client entry in renderAd.
     */
    private String fenneraInfo;
    /**
     * Reassigned by every render to the image view of the newly inflated layout.
     */
    private ImageView adImage;
    private final LinearLayout contentLayout;

    /**
     * requestWindowFeature must run before setContentView, because Android rejects window features
     * once content has been added.
     */
    public EndingPopup(Context context, iFenneraEndingPopupCallback callback) {
        super(context, R.style.ThemeDim);
        this.context = context;
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fennera_fullending_popup);

        findViewById(R.id.btn_layout).setOnClickListener(this);
        contentLayout = findViewById(R.id.t_layout);
    }

    /**
     * With isFinish true, a response is cached instead of shown, and failures never finish the
     * Activity.
     */
    public void loadAd(boolean isFinish) {
        // 캐시 데이터 처리 (1시간 경과 시 초기화)
        if (System.currentTimeMillis() > SpManager.getLong(context, "Key.ENDING_CACHE_DATA_TIME") + (1000 * 60 * 60)) {
            SpManager.setString(context, "Key.ENDING_CACHE_DATA", "");
        }

        String data = SpManager.getString(context, "Key.ENDING_CACHE_DATA");
        // With isFinish the cached data stays in place and the dialog closes. Otherwise it is
        // rendered and then cleared, so each cached ad is shown at most once.
        if(!TextUtils.isEmpty(data)){
            if (isFinish) {
                dismiss();
            } else {
                // Rendering touches views, so it is posted to the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            renderAd(jsonObject);
                            // If the cached text is not valid JSON, this clear is skipped and the
                            // data remains until the hour expires.
                            SpManager.setString(context, "Key.ENDING_CACHE_DATA", "");
                        } catch (JSONException e) {
                            e.toString();
                        }
                    }
                });
            }
            return;
        }


        // Without a callback, the Activity is finished only when the call is not a prefetch.
        if (!Utils.isConnectNetwork(context)) {
            if (callback != null) {
                callback.onLoadedAdInfo(false, "noConnectNetwork");
                dismiss();
            } else {
                dismiss();
                if (!isFinish) ((Activity) context).finish();
            }
            return;
        }

        Map<String, String> params = CommonUtils.getDefaultParams(context);
        // The same s value is sent both in the form body and in the query string below.
        params.put("s", SpManager.getString(context, "Key.FENNERA_MEDIA_ENDING_S_VALUE"));

        final String url = Url.DOMAIN_PROTOCOL + "www.adserver.example/servlet/adbnMobileBanner" + "?s=" + SpManager.getString(context, "Key.FENNERA_MEDIA_ENDING_S_VALUE");
        // enqueue is asynchronous, and OkHttp delivers these callbacks on a background thread,
        // which is why rendering is posted to the main looper.
        FenneraHttpService.post(context, url, params, "urlencoded").enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    try {
                        String resultResponse = response.body().string();
                        // Counted as no fill: an empty body, a body containing the marker string,
                        // or one that does not start with "{". This path dismisses but never
                        // finishes the Activity.
                        if (TextUtils.isEmpty(resultResponse) || resultResponse.contains("userid=sampleuser01") || !resultResponse.startsWith("{")) {
                            if (callback != null) callback.onLoadedAdInfo(false, "No fill");
                            dismiss();
                            return;
                        }

                        // Success is reported before parsing, so a malformed body later produces a
                        // second, failing report from the catch block.
                        if (callback != null) callback.onLoadedAdInfo(true, "");

                        final JSONObject jsonObject = new JSONObject(resultResponse);

                        // Prefetch stores the parsed JSON with the current time, for the next
                        // loadAd within the hour.
                        if (isFinish) {
                            dismiss();
                            SpManager.setString(context, "Key.ENDING_CACHE_DATA", jsonObject.toString());
                            SpManager.setLong(context, "Key.ENDING_CACHE_DATA_TIME", System.currentTimeMillis());
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    renderAd(jsonObject);
                                }
                            });
                        }
                    } catch (Exception e) {
                        LogPrint.d("ERROR", "error => " + e.toString());
                        if (callback != null) callback.onLoadedAdInfo(false, e.toString());
                        dismiss();
                        if (!isFinish) ((Activity) context).finish();
                    }
                } else {
                    // A non-success HTTP status is reported with the same reason as a missing
                    // connection.
                    if (callback != null) callback.onLoadedAdInfo(false, "NoConnectNetwork");
                    dismiss();
                    if (!isFinish) ((Activity) context).finish();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogPrint.d("ERROR", "error => " + e.toString());
                if (callback != null) callback.onLoadedAdInfo(false, e.toString());
                dismiss();
                if (!isFinish) ((Activity) context).finish();
            }

        });
    }

    /**
     * Any missing required field throws JSONException, which ends rendering at that point. Because
     * show() is called first, the dialog stays visible in that case.
     */
    private void renderAd(final JSONObject responseObject) {
        try {
            if(context != null) show();

            // Clearing first stops repeated renders from stacking layouts.
            contentLayout.removeAllViews();

            JSONArray clients = responseObject.getJSONArray("client");
            JSONObject itemObject = clients.getJSONObject(0);
            fenneraInfo = itemObject.optString("fenneraInfo");

            JSONArray dataArray = itemObject.getJSONArray("data");
            // The client-level target is passed as the view key for the impression, separate from
            // the per-ad increaseViewKey.
            final String increaseViewKey = itemObject.optString("target");
            // 필수 항목이 없으면 JSONException 발생
            itemObject.getInt("length");
            itemObject.getString("target");
            contentLayout.setVisibility(View.VISIBLE);

            // Only the first data entry is rendered. An empty data array throws here.
            for(int i = 0; i < 1; i++) {
                JSONObject dataObject = dataArray.getJSONObject(i);
                String pCode = dataObject.optString("pcode");
                // The per-ad s value overrides the stored media value.
                final String s = TextUtils.isEmpty(dataObject.optString("s")) ? SpManager.getString(context, "Key.FENNERA_MEDIA_ENDING_S_VALUE") : dataObject.optString("s");
                // drcUrl wins over purl. The result is opened as it is on click.
                final String target = TextUtils.isEmpty(dataObject.optString("drcUrl")) ? dataObject.optString("purl") : dataObject.optString("drcUrl");
                // The sc parameter of the click target becomes the frequency value below.
                String apFrequency = CommonUtils.getParameter(target, "sc");
                String impressionKey = dataObject.optString("increaseViewKey");
                String reportType = dataObject.optString("advrtsReplcCode", "");
                String banText = dataObject.optString("cta_text", "");


                // adgubun=AT 인 것만 첫 광고의 sc로 빈도 설정
                if (target.contains("adgubun=AT") && !TextUtils.isEmpty(apFrequency)) {
                    CommonUtils.setApFrequency(context, apFrequency);
                }
                // An impression is sent only when the ad carries its own key. The URL is built
                // from the resolved s.
                if (!TextUtils.isEmpty(impressionKey)) {
                    String bUrl = "www.adserver.example/servlet/API/ver3.0/JSON/sNo/" + s + "/VIEW";
                    Utils.sendAdImpression(context, bUrl, impressionKey, increaseViewKey, 1);
                }

                // An empty pcode selects the image-and-description layout; otherwise the layout
                // with logo, title and price is used.
                if(TextUtils.isEmpty(pCode)) {
                    View.inflate(context, R.layout.full_ending_ad_layout, contentLayout);

                    adImage = contentLayout.findViewById(R.id.t_img);
                    TextView tTitle = contentLayout.findViewById(R.id.t_title);
                    TextView tDesc = contentLayout.findViewById(R.id.t_desc);

                    tTitle.setText(dataObject.optString("pnm"));

                    String descWeb = dataObject.optString("desc_web");
                    if (TextUtils.isEmpty(descWeb)) descWeb = dataObject.optString("site_desc1");
                    tDesc.setText(descWeb);

                    // Candidates are tried in this order. The first whose text after the last dot
                    // is jpg, png or gif is loaded. For example, "x/a.png" gives "png". A string
                    // with no dot is compared whole, and if nothing matches, no image is set.
                    String[] imageDataArray = {dataObject.optString("mimg_850_800"), dataObject.optString("mimg_640_350"), dataObject.optString("mimg_300_250"), dataObject.optString("img")};
                    for (int k = 0; k < imageDataArray.length; k++) {
                        String type = imageDataArray[k].substring(imageDataArray[k].lastIndexOf(".") + 1);
                        if (type.equals("jpg") || type.equals("png") || type.equals("gif")) {
                            Picasso.with(context).load(imageDataArray[k]).fit().centerCrop().into(adImage);
                            break;
                        }
                    }
                } else {
                    View.inflate(context, R.layout.full_ending_sr_layout, contentLayout);

                    ImageView logoImage = contentLayout.findViewById(R.id.t_logo);
                    adImage = contentLayout.findViewById(R.id.t_img);
                    TextView tTitle = contentLayout.findViewById(R.id.t_title);
                    TextView tPrice = contentLayout.findViewById(R.id.t_price);

                    String logo2 = dataObject.optString("logo2");
                    if (!TextUtils.isEmpty(logo2)) {
                        // A relative logo path is prefixed with the image host.
                        String logoUrl = logo2.startsWith("http") ? logo2 : (Url.DOMAIN_PROTOCOL + ("img.adcdn.example/ad/imgfile/" + logo2));
                        Picasso.with(context).load(logoUrl).into(logoImage);
                    }

                    String title = dataObject.optString("pnm");
                    String price = dataObject.optString("price");
                    if (TextUtils.isEmpty(title)) title = dataObject.optString("site_desc1");
                    tTitle.setText(title);

                    // 광고 리포트업 : 광고문구 넣기 위한 처리
                    if (TextUtils.equals(reportType, "02") || TextUtils.equals(reportType, "2")) {
                        ViewGroup.LayoutParams params = tPrice.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.height = Utils.convertDpToPx(context, 9);
                        tPrice.setLayoutParams(params);
                        tPrice.setGravity(Gravity.CENTER);
                        tPrice.setTextColor(Color.WHITE);
                        tPrice.setText(banText);
                        tPrice.setTextSize(Utils.convertDpToPx(context, 3));
                        tPrice.setBackground(context.getResources().getDrawable(R.drawable.round_banner_text));
                    } else if(!TextUtils.isEmpty(price) && tPrice != null) {
                        // The price is comma-formatted and given the won suffix from resources.
                        tPrice.setText(CommonUtils.getCommaNumeric(price) + context.getResources().getString(R.string.fennera_won));
                    }

                    String imgUrl = dataObject.optString("img");
                    if (!TextUtils.isEmpty(imgUrl)) {
                        imgUrl = imgUrl.startsWith("http") ? imgUrl : ("http://" + imgUrl);
                        Picasso.with(context).load(imgUrl).fit().into(adImage);
                    }
                }


                // The mark is looked up from the dialog root. It gets a listener only when
                // fenneraInfo is non-empty.
                ImageView markImage = findViewById(R.id.fennera_mark);
                if (markImage != null && !TextUtils.isEmpty(fenneraInfo)) {
                    markImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.getBrowserPackageName(context, fenneraInfo, false);
                        }
                    });
                }

                // The click is reported to the callback before the target link is opened.
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.onClickEvent(Key.ENDING_KEYCODE.ADCLICK);
                        }
                        Utils.getBrowserPackageName(context, target, false);
                    }
                });
            }
        } catch (JSONException e) {
            e.toString();
        }
    }

    @Override
    public void onClick(View view) {
        // The callback hears CLOSE at once, while dismissal waits 200 ms. Without a callback, the
        // Activity is finished instead.
        if (view.getId() == R.id.btn_layout) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 200);
            if (callback != null) {
                callback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
            } else {
                ((Activity) context).finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back dismisses and reports CANCEL, but unlike the close button it never finishes the
        // Activity.
        dismiss();
        if (callback != null) {
            callback.onClickEvent(Key.ENDING_KEYCODE.CANCEL);
        }
    }
}
