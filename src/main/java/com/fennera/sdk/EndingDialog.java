/*
 * Shows an end-of-session popup with a single ad and reports load, open, click and close events to
 * an optional listener. The ad is a regular server ad, a bacon item picked from a stored list, or
 * a mediation adapter that shows its own ad. Callers construct the dialog, optionally call
 * setType, setUnitId and setImageSizeLimit, then call build(), then loadAd() to preload, and later
 * show(). build() clears the cached ad data, so it has to run before loadAd(). Preloading stores
 * the response under Key.ENDING_CACHE_DATA with a timestamp, or keeps the chosen adapter in a
 * field. show() then picks one source and hands it to updateUI, which renders the ad on the main
 * looper and wires up its clicks. SpManager preferences and the mIsBacon and mEndingAdapter fields
 * carry this state between the steps.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.fennera.manager.AdapterObject;
import com.fennera.manager.DateManager;
import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;
import com.fennera.sdk.callback.iFenneraEndingPopupCallback;
import com.fennera.sdk.callback.iFenneraMediationCallback;

import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own click listener for okBtn, closeBtn and btn_layout; which of these exist
 * depends on the layout that init() chose.
 */
public class EndingDialog extends Dialog implements View.OnClickListener{

    /**
     * Used for resources and preferences. On several close and failure paths with no listener it
     * is cast to Activity and finished, so without a listener it must be an Activity.
     */
    private final Context mContext;

    /**
     * Container R.id.t_layout. updateUI empties it and inflates the ad item into it on each
     * render.
     */
    private LinearLayout mTagetLayout;

    /**
     * When null, the close and failure paths finish the host Activity instead of reporting.
     */
    private iFenneraEndingPopupCallback mIEndingAdCallback = null;

    private ImageView mContentIv;
    /**
     * Read from the first client entry of a regular ad. The mark icon opens it.
     */
    private String fenneraInfo;

    /**
     * Found only on bacon renders, after the bacon area is made visible. Its checked state decides
     * whether a landing click also triggers the install request.
     */
    private CheckBox mCheckbox;
    /**
     * Set by setBacon from preferences, cleared when the stored list is empty, and updated live by
     * the checkbox.
     */
    private boolean mIsBacon;
    /**
     * Reset on every bacon render and set once the delayed install request has run, so later
     * clicks in that render send no further request.
     */
    private boolean isbaconInstalled;
    /**
     * Set only by setType(FULL). It selects the full-screen layouts and skips the window sizing
     * and dimming in init().
     */
    private boolean isFull;
    /**
     * Unit id. When it is empty, loadAd() falls back to the value stored under
     * Key.FENNERA_MEDIA_ENDING_S_VALUE.
     */
    private String mEndingSiteCode = null;
    /**
     * Passed unchanged to the ad request. The default is -1.
     */
    private int mImageLimit = -1;
    /**
     * Rebuilt on each render with RGB_565 bitmaps, which use 2 bytes per pixel instead of 4.
     */
    private Picasso mImageModule;
    private Target mTarget; // Picasso holds the target it loads into only weakly

    /**
     * Reports through the given listener instead of finishing the host Activity.
     */
    public EndingDialog(Context context, iFenneraEndingPopupCallback callback) {
        super(context, R.style.ThemeDim);
        mContext = context;
        mIEndingAdCallback = callback;

    }

    /**
     * Without a listener, closing or failing finishes the context as an Activity. setAdListener
     * can add a listener later.
     */
    public EndingDialog(Context context) {
        super(context, R.style.ThemeDim);
        mContext = context;
    }

    /**
     * default: dim type(인터스티셜)
     * if, @Key.ENDING_TYPE.SHORTCUT set to dim type(단축키)
     */
    public EndingDialog setType(Key.ENDING_TYPE type) {
        // FULL only sets a field. SHORTCUT is saved to preferences so that setBacon can read it
        // during build(), so setType must come before build(). Any other type changes nothing, and
        // a SHORTCUT value saved earlier stays saved.
        if (type == Key.ENDING_TYPE.FULL) {
            isFull = true;
        }
        else if(type == Key.ENDING_TYPE.SHORTCUT){
            SpManager.setString(mContext, "Key.ENDING_POPUP_TYPE", type.toString());
        }

        return this;
    }

    /**
     * The unit id must be set before loadAd(), which reads the stored fallback only when this is
     * empty.
     */
    public EndingDialog setUnitId(String unitKey) {
        mEndingSiteCode = unitKey;

        return this;
    }

    /**
     * Runs init() right away or schedules it on a retry. Either way it returns at once, so the
     * layout may not exist yet when this returns.
     */
    public EndingDialog build() {
        init();

        return this;
    }

    /**
     * Forwarded as-is to the ad request. Calling it after loadAd() only affects later requests.
     */
    public EndingDialog setImageSizeLimit(int size) {
        mImageLimit = size;
        return this;
    }

    /**
     * Retries every 1000 ms, with no limit, until FenneraSDK is available; layout and shortcut state
     * stay unset until then.
     */
    private void init() {
        if (FenneraSDK.get(mContext) == null) {
            // A Handler made without a Looper binds to the calling thread's looper, so build() has
            // to be called on a thread that has one, normally the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            }, 1000);

            return;
        }


        // Must come before setContentView, which is why it runs ahead of the layout choice.
        requestWindowFeature(Window.FEATURE_NO_TITLE);



        // The full-screen layout has one btn_layout control. The regular layout has okBtn and
        // closeBtn and is sized to the screen below.
        if (isFull) {
            setContentView(R.layout.fennera_fullending_popup);
            findViewById(R.id.btn_layout).setOnClickListener(this);
        } else {
            setContentView(R.layout.fennera_ending_popup);

            findViewById(R.id.okBtn).setOnClickListener(this);
            findViewById(R.id.closeBtn).setOnClickListener(this);

            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

            if (getWindow() != null) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // The window is the screen size minus 60 dp across and 120 dp down. For example,
                // if 60 dp converts to 180 px, a 1080 px wide screen gives a 900 px wide window.
                lp.width = dm.widthPixels - Utils.convertDpToPx(mContext, 60);
                lp.height = dm.heightPixels - Utils.convertDpToPx(mContext, 120);

                // When there is no hardware menu key and no back key, an on-screen navigation bar
                // is assumed, and its height is taken off as well.
                if(hasSoftMenu()){
                    lp.height -= Utils.getNavigationBarHeight(mContext);
                }

                // A negative stored value counts as unset and falls back to 0.6. A stored 0 is
                // kept and gives no dimming.
                float dimamount = SpManager.getFloat(mContext);
                if (dimamount < 0) {
                    dimamount = 0.6F;
                }


                lp.dimAmount = dimamount;

                // dimAmount takes effect only when FLAG_DIM_BEHIND is set.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        }

        mTagetLayout = findViewById(R.id.t_layout);

        // Any ad data cached by an earlier preload is dropped here. This is why loadAd() has to
        // follow build().
        SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");

        // Reads the popup type that setType saved.
        setBacon();
    }

    /**
     * mIsBacon ends up true only when the stored type is SHORTCUT, Key.BACON_ENDING_CHECKABLE is
     * true, and the bacon site value is non-empty. If any of the three fails, it is false.
     */
    private void setBacon() {
        //TODO: mIsBacon 이값은 SP에 저장되어 있는값.. true or false
        mIsBacon = false;
        String endingType = SpManager.getString(mContext, "Key.ENDING_POPUP_TYPE");
        if (!TextUtils.isEmpty(endingType) && endingType.equals(Key.ENDING_TYPE.SHORTCUT.toString())) {
            mIsBacon = true;

            if (!SpManager.getBoolean(mContext, "Key.BACON_ENDING_CHECKABLE")) {
                mIsBacon = false;
            }

            if (TextUtils.isEmpty(SpManager.getString(getContext(), "Key.FENNERA_MEDIA_BACON_S_VALUE"))) {
                mIsBacon = false;
            }
        }
    }

    /**
     * Counts unit-id retries. With no unit id, calls wait 300, 600, 900, 1200, 1500 and 1800 ms,
     * 6300 ms in total. The next call sees a count of 6, reports "Empty UnitId" and resets the
     * counter to 0. Only that path resets it.
     */
    private final AtomicInteger RetryCount = new AtomicInteger(0);
    /**
     * Public entry point for preloading. It resolves the unit id, retrying as needed, then starts
     * loadAd(true).
     */
    public void loadAd() {
        if (RetryCount.get() > 5) {
            RetryCount.getAndSet(0);
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onLoadedAdInfo(false, "Empty UnitId");
            }

            return;
        }

        if (TextUtils.isEmpty(mEndingSiteCode)) {
            mEndingSiteCode = SpManager.getString(getContext(), "Key.FENNERA_MEDIA_ENDING_S_VALUE");
        }

        if (TextUtils.isEmpty(mEndingSiteCode)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, RetryCount.incrementAndGet() * 300);

            return;
        }
        // Posts the preload 10 ms later on the calling thread's looper, so loadAd() returns before
        // any request or callback work.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd(true);
            }
        }, 10);


    }

    /**
     * With isPreload true, it fetches and stores or reports without rendering. With false, it
     * renders. Sources are tried in order: bacon list, then cached data (after the one-hour expiry
     * check), then the network request.
     */
    protected void loadAd(boolean isPreload) {
        if (mIsBacon && SpManager.getBoolean(mContext, "Key.BACON_ENDING_VISIBLE")) {
            String baconUrlListData = SpManager.getString(mContext, "Key.BACON_URL_LIST_DATA");

            if (isPreload) {
                //TODO: Bacon 리스트 카운트 검사..

                if (Utils.getBaconCount(baconUrlListData) >= 1) {
                    if (mIEndingAdCallback != null) {
                        mIEndingAdCallback.onLoadedAdInfo(true, "");
                    }

                    return;
                }
                else{
                    mIsBacon = false;
                    SpManager.setBoolean(mContext, "Key.BACON_ENDING_VISIBLE", false);
                }
            } else {
                // Outside preload, a random list entry is rendered as a bacon item. An empty list
                // or an empty pick falls through to the regular ad path.
                if (!TextUtils.isEmpty(baconUrlListData)) {
                    String baconInfo = Utils.getRandomBacon(baconUrlListData);
                    if(!TextUtils.isEmpty(baconInfo)){
                        isbaconInstalled = false;
                        try {
                            updateUI(new JSONObject(baconInfo), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return;
                    }
                }
            }
        }

        // cached ad data expires after one hour
        if(System.currentTimeMillis() > SpManager.getLong(mContext, "Key.ENDING_CACHE_DATA_TIME") + 3600000L){
            // Data stored at time T is still used at T + 3,600,000 ms and is cleared from T +
            // 3,600,001 ms on.
            SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
        }

        String cachedData = SpManager.getString(mContext, "Key.ENDING_CACHE_DATA");
        if (!TextUtils.isEmpty(cachedData)) {
            // A preload that finds cached data fetches nothing and makes no onLoadedAdInfo call.
            // The listener can only learn of it through isLoaded().
            if (isPreload) {
                dismiss();

                return;
            }


            try {
                updateUI(new JSONObject(cachedData), false);

                // The cache is cleared after rendering, so each cached response is shown once.
                SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
            } catch (JSONException ex) {
                ex.toString();
            }

            return;
        }

        // Offline with a listener: report "noConnectNetwork" and dismiss. Offline without one:
        // dismiss, and also finish the host Activity when not preloading.
        if (!Utils.isConnectNetwork(mContext)) {
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onLoadedAdInfo(false, "noConnectNetwork");
                dismiss();
            } else {
                dismiss();

                if (!isPreload) {
                    ((Activity) mContext).finish();
                }
            }
            return;
        }

        // The default request parameters plus the unit id under "s".
        Map<String, String> params = CommonUtils.getDefaultParams(mContext);

        params.put("s", mEndingSiteCode);

        // On success, a preload goes to mediation or to the cache, and a non-preload renders the
        // response directly. On failure, the error is reported, or the host Activity is finished
        // when there is no listener and this is not a preload.
        CommonUtils.getFenneraAdData(mContext, mEndingSiteCode, params, false, mImageLimit, false, new iFenneraCommonAdCallback() {
            @Override
            public void onLoadedFenneraAdData(boolean success, JSONObject jsonObject, String errorMsg) {
                if (success) {
                    if (isPreload) {
                        // A global switch chooses the mediation path over caching the response
                        // directly.
                        if(Key.isMediation){
                            // The manager and its callback are created on the first mediation
                            // preload. Later preloads re-initialize the same manager with the new
                            // response and reuse the callback.
                            if(mMediationManager == null){
                                mMediationManager = new MediationManager(mContext, jsonObject, "ENDING");
                                mMediationCallback = new iFenneraMediationCallback() {
                                    @Override public void onLoadedAdData(String rspns, AdapterObject adapterObject) {
                                        if (TextUtils.isEmpty(rspns)) {
                                            if (mIEndingAdCallback != null) mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                                        } else {
                                            boolean nodata = false;

                                            try{
                                                JSONObject obj = new JSONObject(rspns);
                                                // A response whose first client entry has a length
                                                // of 0 counts as no fill. A parse error leaves
                                                // nodata false, so that text is still cached.
                                                if(obj.getJSONArray("client").getJSONObject(0).optInt("length") == 0){
                                                    if (mIEndingAdCallback != null) mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                                                    nodata = true;
                                                }
                                            }catch (Exception ex){
                                                ex.printStackTrace();
                                            }

                                            if(!nodata){
                                                // A filled mediation response is cached like a
                                                // direct one. Clearing the adapter makes show()
                                                // render this data instead of delegating.
                                                SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", rspns);
                                                SpManager.setLong(mContext, "Key.ENDING_CACHE_DATA_TIME", System.currentTimeMillis());

                                                mEndingAdapter = null;
                                                if (mIEndingAdCallback != null) mIEndingAdCallback.onLoadedAdInfo(true, "");
                                            }
                                        }
                                    }

                                    // An adapter will show its own ad. Clearing the cache and
                                    // keeping the adapter makes show() delegate to it first.
                                    @Override public void onAdAdapter(AdapterObject adapterObject) {
                                        SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
                                        mEndingAdapter = adapterObject;

                                        if (mIEndingAdCallback != null) mIEndingAdCallback.onLoadedAdInfo(true, "");
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        // Mediation events map to listener codes: closed gives
                                        // CANCEL, cancel gives BACKKEY_CLOSE, clicked gives
                                        // ADCLICK, and app finish gives CLOSE.
                                        if (mIEndingAdCallback != null) mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CANCEL);

                                    }

                                    @Override
                                    public void onAdCancel() {
                                        if (mIEndingAdCallback != null) mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.BACKKEY_CLOSE);
                                    }


                                    @Override public void onAdFailedToLoad(String message) {
                                        if (mIEndingAdCallback != null) mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                                        mEndingAdapter = null;
                                    }

                                    @Override public void onAdImpression() { }
                                    @Override public void onAdClicked() {

                                        if (mIEndingAdCallback != null) mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.ADCLICK);
                                    }

                                    @Override public void onAppFinish() {
                                        if (mIEndingAdCallback != null) mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
                                    }
                                };
                            }
                            else{
                                mMediationManager.init(jsonObject);
                            }

                            // Runs for a newly created manager and for a re-initialized one alike.
                            mMediationManager.LoadMediation(mMediationCallback);
                        } else {
                            if (TextUtils.isEmpty(jsonObject.toString())) {
                                if (mIEndingAdCallback != null) mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                            } else {
                                // Cached with a timestamp for the one-hour check. Clearing the
                                // adapter makes show() use this data.
                                SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", jsonObject.toString());
                                SpManager.setLong(mContext, "Key.ENDING_CACHE_DATA_TIME", System.currentTimeMillis());
                                mEndingAdapter = null;
                                if (mIEndingAdCallback != null)
                                    mIEndingAdCallback.onLoadedAdInfo(true, "");
                            }
                        }

                        // In every success branch, a preload ends with the dialog dismissed.
                        dismiss();
                    } else {
                        // A non-preload renders the fresh response without caching it.
                        updateUI(jsonObject, false);
                    }
                } else {
                    // Request failure. The listener gets the error message as given by the request
                    // helper.
                    if (mIEndingAdCallback != null) {
                        mIEndingAdCallback.onLoadedAdInfo(false, errorMsg);
                        dismiss();
                    } else {
                        dismiss();
                        if (!isPreload) {
                            ((Activity) mContext).finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Non-null only when mediation chose an adapter; show() delegates to it unless its name
     * contains "fennera".
     */
    private AdapterObject mEndingAdapter;
    /**
     * With isBacon true, dataObject is the item itself. Otherwise it holds client[0] with
     * fenneraInfo, data and target. It shows the dialog through super.show(), fires onOpened,
     * sends the impression, then posts the view building to the main looper.
     */
    private void updateUI(JSONObject dataObject, boolean isBacon) {
        try{
            LogPrint.d("ending data : " + dataObject.toString());
            if(mTagetLayout != null){
                mTagetLayout.removeAllViews();
            }

            if (mIsBacon) {
                // In bacon mode, a bacon render sets the flag false and a regular render sets it
                // true. The next show() therefore alternates: after a bacon item it uses cached
                // data, and after a regular ad it uses the bacon list again.
                SpManager.setBoolean(mContext, "Key.BACON_ENDING_VISIBLE", !isBacon);
            }

            if(mContext == null){
                LogPrint.d("ending popup context error!!!");
                dismiss();

                if(mIEndingAdCallback != null) {
                    mIEndingAdCallback.onLoadedAdInfo(false, "Activity finish or context error");
                } else {
                    ((Activity) mContext).finish();
                }

                return;
            }

            LogPrint.d("ending popup updatUI show!!!");


            JSONArray items = null;
            String target = "";
            if(!isBacon){
                // Only the first client entry is read, and its "data" array is required. If it is
                // missing, the exception ends the method before anything is shown.
                JSONObject clientObject = dataObject.getJSONArray("client").getJSONObject(0);
                fenneraInfo = clientObject.optString("fenneraInfo");
                items = clientObject.getJSONArray("data");
                target = clientObject.optString("target");
            }

            // bacon data carries the item itself and has no item list
            if (items != null && items.length() == 0) {
                // An empty item list reports no fill and returns without showing the dialog.
                if(mIEndingAdCallback != null){
                    mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                }
                return;
            }

            // Calls Dialog.show() directly, because this class's show() would run the source
            // selection again.
            super.show();

            if(mIEndingAdCallback != null) {
                mIEndingAdCallback.onOpened();
            }

            mImageModule = new Picasso.Builder(mContext).defaultBitmapConfig(Bitmap.Config.RGB_565).build();

            // A bacon item is used as it is. A regular ad uses only the first entry of its list.
            JSONObject data = isBacon ? dataObject : items.getJSONObject(0);

            final String pcode = data.optString("pcode");
            // The item's own "s" replaces the unit id in the impression URL when it is present.
            final String siteNo = TextUtils.isEmpty(data.optString("s")) ? mEndingSiteCode : data.optString("s");
            final String siteUrl = data.optString("site_url");
            final String bacon_id = data.optString("user_id");

            // The bacon landing URL is drc_link with au_id and bacon_drc=Y appended. The regular
            // landing URL is purl unchanged. Bacon title and site code are URL-decoded as UTF-8. A
            // regular site code is the "sc" parameter of the landing URL.
            final String landingUrl = isBacon ? data.optString("drc_link") + "&au_id=" + SpManager.getString(mContext, "Key.AUID") + "&bacon_drc=Y"
                    : data.optString("purl");
            final String siteTitle = isBacon ? URLDecoder.decode(data.optString("site_title"), "UTF-8") : data.optString("site_name");
            final String siteCode = isBacon ? URLDecoder.decode(data.optString("site_code"), "UTF-8") : CommonUtils.getParameter(landingUrl, "sc");
            final String increaseViewKey = data.optString("increaseViewKey");
            final String targetCopy = target;
            final String advrtsReplcCode = data.optString("advrtsReplcCode", "");
            final String ctaText = data.optString("cta_text", "");

            // A frequency record is made only for landing URLs containing adgubun=AT that also
            // have a site code.
            if (landingUrl.contains("adgubun=AT") && !TextUtils.isEmpty(siteCode)) {
                CommonUtils.setApFrequency(mContext, siteCode);
            }

            // The impression is sent only when the item carries increaseViewKey.
            if (!TextUtils.isEmpty(increaseViewKey))
                Utils.sendAdImpression(mContext, "www.adserver.example/servlet/API/ver3.0/JSON/sNo/" + siteNo + "/VIEW", increaseViewKey, target, 1);
            
            // Posting to the main looper makes the view work run on the UI thread, whichever
            // thread called updateUI, for example a request callback thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mTagetLayout.setVisibility(View.VISIBLE);
                    // An empty pcode gets the standard ad layout. A non-empty pcode gets the
                    // product layout with logo, title and price.
                    if (TextUtils.isEmpty(pcode)) {
                        View.inflate(mContext, isFull ? R.layout.full_ending_ad_layout : R.layout.ending_ad_layout, mTagetLayout);

                        mContentIv = mTagetLayout.findViewById(R.id.t_img);
                        TextView titleTv = mTagetLayout.findViewById(R.id.t_title);
                        TextView descTv = mTagetLayout.findViewById(R.id.t_desc);

                        // The full-screen layout shows the product name "pnm". The regular layout
                        // shows the site title.
                        titleTv.setText(isFull ? data.optString("pnm") : siteTitle);
                        // desc_web is preferred. Without it, site_desc1 is used, URL-decoded for
                        // bacon items.
                        String desc = data.optString("desc_web");
                        if(TextUtils.isEmpty(desc)){
                            desc = isBacon ? URLDecoder.decode(data.optString("site_desc1")) : data.optString("site_desc1");
                        }
                        descTv.setText(desc);

                        // The first key whose URL ends in jpg, png or gif is loaded. For example,
                        // if mimg_850_800 is "a.webp" and mimg_300_250 is "b.png", b.png loads. A
                        // missing key gives "", whose extension is "", so it is skipped.
                        String[] imageKey = isFull ? new String[]{"mimg_850_800", "mimg_640_350", "mimg_300_250", "img"} : new String[]{"mimg_850_800", "mimg_300_250", "mimg_250_250", "mimg_640_350", "img"};
                        for (int i = 0; i < imageKey.length; i++) {
                            String endingImageUrl = data.optString(imageKey[i]);
                            String imageExt = endingImageUrl.substring(endingImageUrl.lastIndexOf(".") + 1);
                            if (imageExt.equals("jpg") ||
                                    imageExt.equals("png") ||
                                    imageExt.equals("gif")) {
                                mImageModule.load(endingImageUrl).fit().centerCrop()
                                        .into(mContentIv);
                                break;
                            }
                        }

                        if (isBacon) {
                            LogPrint.d("bacon info : " + data.toString());


                            // Posted again so the bacon area is set up after the inflated layout
                            // is attached.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.bacon_bg).setVisibility(View.VISIBLE);
                                    mCheckbox = findViewById(R.id.bacon_check);
                                    if (mCheckbox != null) {
                                        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                // Checking saves the checkable flag that setBacon
                                                // reads at the next build(), changes mIsBacon at
                                                // once, and saves the current date.
                                                SpManager.setBoolean(mContext, "Key.BACON_ENDING_CHECKABLE", isChecked);
                                                mIsBacon = isChecked;
                                                SpManager.setString(mContext, "Key.BACON_CHECKABLE_DATE", DateManager.getDate());
                                            }
                                        });

                                        // A title shorter than 6 characters, for example one of 5,
                                        // goes into the label. Longer titles get a fixed label.
                                        if (siteTitle != null && siteTitle.length() < 6) {
                                            mCheckbox.setText(siteTitle + " 의 바로가기를 설치합니다.");
                                        } else {
                                            mCheckbox.setText("해당 사이트의 바로가기를 설치합니다.");
                                        }
                                    }

                                }
                            });

                        } else {
                            // A regular render hides the bacon area.
                            findViewById(R.id.bacon_bg).setVisibility(View.GONE);
                        }
                    } else {
                        // The product layout may lack the bacon area, hence the null check.
                        RelativeLayout baconLayout = findViewById(R.id.bacon_bg);
                        if(baconLayout != null){
                            baconLayout.setVisibility(View.GONE);
                        }


                        View.inflate(mContext, isFull ? R.layout.full_ending_sr_layout : R.layout.ending_sr_layout, mTagetLayout);

                        ImageView logoImg = mTagetLayout.findViewById(R.id.t_logo);
                        mContentIv = mTagetLayout.findViewById(R.id.t_img);
                        TextView titleTv = mTagetLayout.findViewById(R.id.t_title);
                        TextView priceTv = mTagetLayout.findViewById(R.id.t_price);

                        // The logo is loaded only when logo2 is present.
                        final String logo = data.optString("logo2");
                        if (!TextUtils.isEmpty(logo)) {
                            mImageModule.load(logo)
                                    .into(logoImg);
                        }

                        // An empty product name falls back to site_desc1.
                        String title = data.optString("pnm");
                        String price = data.optString("price");
                        if (TextUtils.isEmpty(title)) {
                            title = data.optString("site_desc1");
                        }
                        titleTv.setText(title);

                        // A replacement code of "02" or "2" turns the price field into a centered
                        // button showing cta_text. Otherwise a non-empty price is shown
                        // comma-formatted with the currency string.
                        if (TextUtils.equals(advrtsReplcCode, "02") || TextUtils.equals(advrtsReplcCode, "2")) {
                            ViewGroup.LayoutParams lp = priceTv.getLayoutParams();
                            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                            lp.height = Utils.convertDpToPx(mContext, 42);
                            priceTv.setLayoutParams(lp);
                            priceTv.setGravity(Gravity.CENTER);
                            priceTv.setMinWidth(Utils.convertDpToPx(mContext, 200));
                            priceTv.setTextColor(Color.WHITE);
                            priceTv.setText(ctaText);
                            priceTv.setTextSize(Utils.convertDpToPx(mContext, 6));
                            priceTv.setBackground(mContext.getResources().getDrawable(R.drawable.round_banner_text));
                        } else if (!TextUtils.isEmpty(price) && priceTv != null) {
                            priceTv.setText(CommonUtils.getCommaNumeric(price) + mContext.getResources().getString(R.string.fennera_won));
                        }

                        String img = data.optString("img");

                        if (!TextUtils.isEmpty(img)) {
                            final String imageUrl = img;
                            // Reset for each render, so the 500 ms fallback checks this load and
                            // not an earlier one.
                            isImageLoad = false;
                            // Kept in a field because Picasso holds its target only weakly.
                            // Without the field, the target could be collected before the bitmap
                            // arrives.
                            mTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull Picasso.LoadedFrom from) {
                                    isImageLoad = true;
                                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentIv.getLayoutParams();

                                    final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

                                    // Makes the image square at screen width minus its margins.
                                    // For example, a 1080 px screen with 16 px margins on each
                                    // side gives 1048 by 1048 px.
                                    lp.width = dm.widthPixels - lp.leftMargin - lp.rightMargin;
                                    lp.height = lp.width;
                                    mContentIv.setLayoutParams(lp);
                                    mContentIv.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onBitmapFailed(@Nullable Drawable errorDrawable) {
                                    // On failure, the same URL is loaded again straight into the
                                    // view, fitted and centered inside.
                                    mImageModule.load(imageUrl).fit().centerInside()
                                            .into(mContentIv);
                                }

                                @Override
                                public void onPrepareLoad(@Nullable Drawable placeHolderDrawable) {
                                    // If no bitmap has arrived 500 ms after loading starts, the
                                    // image is also loaded straight into the view as a fallback.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isImageLoad) {
                                                mImageModule.load(imageUrl).fit().centerInside().into(mContentIv);
                                            }
                                        }
                                    }, 500);
                                }
                            };

                            // Loads into the target rather than the view so the view can be
                            // resized to the bitmap first.
                            mImageModule.load(imageUrl).into(mTarget);

                        }
                    }

                    ImageView logoImg = findViewById(R.id.fennera_mark);
                    // The mark is clickable only with a non-empty fenneraInfo. Shortcut renders do
                    // not set it, so they keep the value from the last regular ad.
                    if(logoImg != null && !TextUtils.isEmpty(fenneraInfo)){
                        logoImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.getBrowserPackageName(mContext, fenneraInfo, false);
                            }
                        });
                    }

                    // A tap anywhere on the ad opens the landing URL, reports ADCLICK, and for a
                    // bacon item with the box checked schedules the install request.
                    mTagetLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            LogPrint.d("landing url : " + landingUrl);
                            intent.setData(Uri.parse(landingUrl));
                            // The landing URL is opened through the Utils helper.
                            Utils.getBrowserPackageName(mContext, landingUrl, false);

                            if(mIEndingAdCallback != null){
                                mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.ADCLICK);
                            }

                            if (isBacon) {
                                if (mCheckbox != null && mCheckbox.isChecked()) {
                                    if (!isbaconInstalled) {
                                        // The request runs 5000 ms after the click.
                                        // isbaconInstalled is set inside that task, so once it has
                                        // run, later clicks in the same render skip it.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Read when the task runs, not at click time. If the
                                                // value is empty, no request is made.
                                                String baconUrl = SpManager.getString(mContext, "Key.FENNERA_MEDIA_BACON_S_VALUE");
                                                if (TextUtils.isEmpty(baconUrl)) {
                                                    return;
                                                }

                                                Utils.getBaconInfo(mContext, "www.adserver.example/servlet/API/ver2.0/JSON/sNo/" + baconUrl + "/BACON", Url.DOMAIN_PROTOCOL + "www.adserver.example/api/bacon/sdkLog/", siteUrl, bacon_id, siteCode);
                                                isbaconInstalled = true;
                                            }
                                        }, 5000);
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }catch (Exception ex){
            // An exception before the post, such as a missing client array, ends the method with
            // nothing reported. If it happens after super.show(), the dialog stays shown.
            ex.toString();
        }
    }

    /**
     * Shared by the Picasso target callbacks and the 500 ms fallback check.
     */
    private boolean isImageLoad = false;

    /**
     * Created on the first mediation preload and kept for later preloads.
     */
    private MediationManager mMediationManager;
    private iFenneraMediationCallback mMediationCallback;

    /**
     * okBtn reports CLOSE and onClosed, or finishes the host Activity without a listener. closeBtn
     * reports CANCEL and onClosed and empties the content, or only dismisses without a listener.
     * btn_layout dismisses after 200 ms with a listener, or at once while finishing the Activity
     * without one.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.okBtn) {
            dismiss();

            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
                mIEndingAdCallback.onClosed();
            } else {
                ((Activity) mContext).finish();
            }

        } else if (v.getId() == R.id.closeBtn) {
            dismiss();
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CANCEL);
                mIEndingAdCallback.onClosed();

                mTagetLayout.removeAllViews();
            }
        } else if (v.getId() == R.id.btn_layout) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 200);

            if(mIEndingAdCallback != null){
                mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
                mIEndingAdCallback.onClosed();
            } else {
                dismiss();
                ((Activity) mContext).finish();
            }
        }
    }

    /**
     * Returns true only when the device has neither a permanent menu key nor a back key. init()
     * then treats an on-screen navigation bar as present.
     */
    private boolean hasSoftMenu() {
        boolean hasMenuKey = ViewConfiguration.get(mContext).hasPermanentMenuKey();

        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);


        if (!hasMenuKey && !hasBackKey) {
            return true;
        }

        return false;

    }
    /**
     * Dismisses directly and reports CANCEL and onClosed. Without a listener it only dismisses,
     * and the host Activity stays.
     */
    @Override
    public void onBackPressed() {
        dismiss();

        if(mIEndingAdCallback != null) {
            mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CANCEL);
            mIEndingAdCallback.onClosed();
        }
    }

    /**
     * Show order: a non-fennera mediation adapter first, then a shortcut ad, then cached data, then
     * a failure callback. The adapter path never shows this dialog.
     */
    @Override
    public void show() {
        // An adapter whose name contains "fennera" falls through to the dialog's own rendering.
        // Any other adapter is shown 10 ms later on the calling thread's looper.
        if(mEndingAdapter != null && !mEndingAdapter.getName().contains("fennera")){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEndingAdapter.show();
                }
            }, 10);

            return;
        }

        // Whether the dialog can be cancelled is read from preferences on every show.
        setCancelable(SpManager.getBoolean(mContext, "Key.ENDING_POPUP_CANCELABLE"));
        // In bacon mode the cached regular data is never used here. A stored list renders a random
        // entry, and an empty pick returns silently. A missing list reports the load-first error.
        if (mIsBacon && SpManager.getBoolean(mContext, "Key.BACON_ENDING_VISIBLE")) {
            String baconUrlListData = SpManager.getString(mContext, "Key.BACON_URL_LIST_DATA");

            if (!TextUtils.isEmpty(baconUrlListData)) {
                String baconInfo = Utils.getRandomBacon(baconUrlListData);
                if (!TextUtils.isEmpty(baconInfo)) {
                    isbaconInstalled = false;
                    try {
                        updateUI(new JSONObject(baconInfo), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return;
            } else {
                if (mIEndingAdCallback != null) {
                    mIEndingAdCallback.onLoadedAdInfo(false, "Empty Ad data.. please load() first");
                }

                return;
            }
        }

        // The cache is read now, then cleared and rendered on the main looper, so each response
        // shows at most once. A parse error is reported with its message.
        final String cachedData = SpManager.getString(mContext, "Key.ENDING_CACHE_DATA");

        if (!TextUtils.isEmpty(cachedData)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
                        updateUI(new JSONObject(cachedData), false);
                    } catch (JSONException ex) {
                        if (mIEndingAdCallback != null) mIEndingAdCallback.onLoadedAdInfo(false, ex.toString());
                    }
                }
            });

        } else {
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onLoadedAdInfo(false, "Empty Ad data.. please load() first");
            }
        }

    }

    /**
     * Only acts while showing. It reports onClosed without a click event and never finishes the
     * Activity.
     */
    public void close() {
        if (isShowing()) {
            dismiss();

            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onClosed();
            }
        }

    }

    /**
     * True when bacon mode is on, cached data exists, or an adapter is held. mIsBacon alone makes
     * it true, whether or not a bacon list is stored.
     */
    public boolean isLoaded() {
        return mIsBacon || !TextUtils.isEmpty(SpManager.getString(mContext, "Key.ENDING_CACHE_DATA")) || mEndingAdapter != null;
    }

    /**
     * Replaces the listener. From then on, close and failure paths report through it instead of
     * finishing the host Activity.
     */
    public void setAdListener(iFenneraEndingPopupCallback callback) {
        mIEndingAdCallback = callback;
    }
}
