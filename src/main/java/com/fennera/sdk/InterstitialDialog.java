/*
 * Fetches an interstitial ad, caches the response in SpManager, and later renders it in one of
 * several forms: a video with web pages, an image or card layout, a product layout, a small
 * banner, or a bacon shortcut offer. Callers chain setUnitId, setType and setImageSizeLimit, call
 * build, then loadAd, and call show once the callback reports a successful load. loadAd(true) only
 * stores the JSON, or a mediation adapter, and reports the result. show and loadAd(false) read
 * that store back and pass the JSON to updateUI, which picks a layout and makes the dialog
 * visible. The cache, popup type, bacon list and visibility flags are SpManager entries shared by
 * every instance, so the cache is cleared after each display and expires after one hour. Outcomes
 * reach iFenneraInterstitialAdCallback: onLoadedAdInfo for load results, and onOpened,
 * onClickEvent and onClosed for the visible dialog.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import okhttp3.Call;
import okhttp3.Response;
import com.fennera.db.BaconDB;
import com.fennera.manager.AdapterObject;
import com.fennera.manager.BlurTransformation;
import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.manager.FenneraHttpService;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;
import com.fennera.sdk.callback.iFenneraMediationCallback;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the close button (btn_layout) that each layout inflated by
 * updateUI wires to this instance.
 */
public class InterstitialDialog extends Dialog implements View.OnClickListener {
    /**
     * Host context. It is cast to Activity when the network is down in render mode with no
     * callback set, and in the web chrome client's title and progress hooks, so those paths need
     * an Activity.
     */
    private final Context mContext;

    /**
     * Null until it is set through the first constructor or setAdListener; every use below checks
     * for null first.
     */
    private iFenneraInterstitialAdCallback mInterstitialAdCallback = null;
    private VideoView mVideoview;
    private TextView mSkipView;
    private ProgressBar mProgressBar;
    /**
     * Charge URL taken from the video ad's cUrl field; sendSetChargeUrl sends nothing while it is
     * empty.
     */
    private String mCurl;
    /**
     * Info-page URL read from the first client object; the mark image opens it only when it is
     * non-empty.
     */
    private String fenneraInfo;
    private RelativeLayout root_layout;
    /**
     * Height divided by width of the dialog window, recomputed on every setDialogSize call.
     */
    private float mDisplayRatio;
    private WebView mTopWebView;
    private CheckBox mCheckbox;
    private String play_url;
    private String mAdType;
    private Handler mHandler;
    /**
     * Whole seconds of playback counted by skipCount; it is reset to 0 each time the video is
     * prepared.
     */
    private int mCount;
    /**
     * Becomes true when the full-size bitmap arrives through mTarget, which stops the 500 ms
     * fallback from loading the same image a second time.
     */
    private boolean isImageLoad;
    /**
     * Set only by setType(FULL) and passed to setDialogSize from init; a later setType call never
     * clears it.
     */
    private boolean isFull;
    /**
     * Played seconds as a decimal string, sent as chargeSec by sendSetChargeUrl.
     */
    private String mPlayTime;
    private LinearLayout mTagetLayout;
    private boolean isbaconInstalled; // 베이컨 설치여부
    /**
     * Only ever reset to false in updateUI; while true, the image branch first re-applies the
     * non-full window size.
     */
    private boolean isEmptyVideoInterstitialAd = false; // 빈동영상 전면 3열 광고형 여부
    private boolean mIsBacon; // bacon (shortcut) interstitial mode
    /**
     * A new Picasso instance is built on each image render with RGB_565 bitmaps, which use two
     * bytes per pixel instead of four.
     */
    private Picasso mImageModule;
    /**
     * Reassigned for every full-size load so that the latest Target keeps a strong reference for
     * as long as the dialog lives.
     */
    private Target mTarget; // Picasso holds the target it loads into only weakly


    /**
     * skipCount shows a countdown for this many ticks; on the next tick the label becomes the
     * tappable " Skip " text.
     */
    private final int SKIP_TIME_SECOND = 5;     // SKIP 버튼을 보여줄 시간 (초단위)
    /**
     * Counts loadAd re-polls while no unit id is available; it is reset to 0 once it passes 5.
     */
    private final AtomicInteger RetryCount = new AtomicInteger(0);
    /**
     * Unit id used for requests; loadAd falls back to the stored intro value when it is empty.
     */
    private String mInterstitialSiteCode = null;
    /**
     * Unit id for the bacon list, set only when mediation returns an adapter named appbacon;
     * loadBaconAd refuses to run without it.
     */
    private String mBarconSiteCode = null;

    // 전면 이미지 LIMIT SIZE
    // -1 -> default
    private int mImageLimit = -1;
    /**
     * Non-null when mediation handed over an adapter instead of JSON; show then delegates to it.
     * It is cleared whenever JSON is cached instead.
     */
    private AdapterObject mInterstitialAdapter;

    /**
     * Sizes the window right away from the stored popup type, so the dialog has dimensions before
     * build. setType later changes mAdType, and init re-applies the size.
     */
    public InterstitialDialog(Context context, iFenneraInterstitialAdCallback callback) {
        super(context, R.style.ThemeDim);
        mInterstitialAdCallback = callback;

        mContext = context;
        // Must run before any setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //값 초기화
        mAdType = SpManager.getString(mContext, "Key.INTERSTITIAL_POPUP_TYPE");
        if (mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())) {
            setDialogSize(true);
        } else {
            setDialogSize(false);
        }
    }

    /**
     * Variant without a listener; attach one through setAdListener before loading, or every
     * outcome is silently dropped.
     */
    public InterstitialDialog(Context context) {
        super(context, R.style.ThemeDim);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAdType = SpManager.getString(mContext, "Key.INTERSTITIAL_POPUP_TYPE");
        if (mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())) {
            setDialogSize(true);

        } else {
            setDialogSize(false);
        }

    }

    // Developer SITE_CODE setting
    public InterstitialDialog setUnitId(String unitId) {
        mInterstitialSiteCode = unitId;
        return this;
    }

    // UnitId setting final
    public InterstitialDialog build() {
        init();
        return this;
    }

    // 전면 이미지 LIMIT SIZE
    // -1 -> default
    public InterstitialDialog setImageSizeLimit(int limitSize) {
        mImageLimit = limitSize;
        return this;
    }

    // 형태 결정 메소드
    // Key.INTERSTITIAL_TYPE.SMALL ->  작은사이즈 300 X 300
    // Key.INTERSTITIAL_TYPE.NORMAL ->  중간사이즈 (스크린 사이즈에서 여백을 뺀 크기)
    // Key.INTERSTITIAL_TYPE.FULL ->  전체화면 (full screen)
    public InterstitialDialog setType(Key.INTERSTITIAL_TYPE type) {
        if (type == Key.INTERSTITIAL_TYPE.FULL)
            isFull = true;
        else if (type == Key.INTERSTITIAL_TYPE.SHORTCUT) {
            SpManager.setString(mContext, "Key.INTERSTITIAL_POPUP_TYPE", type.toString());
        }
        mAdType = type.toString();
        return this;
    }

    /**
     * Retries every 1000 ms until FenneraSDK.get returns non-null. It then clears the cache, so a
     * freshly built dialog never shows a previous ad, and re-applies the size and bacon mode.
     */
    protected void init() {
        if (FenneraSDK.get(mContext) == null) {
            // new Handler() binds to the calling thread's Looper, so init must run on a thread
            // that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            }, 1000);
            return;
        }

        //값 초기화
        SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
        setDialogSize(isFull);
        setBacon();
    }

    /**
     * Same sizing and bacon evaluation as init(), but without waiting for the SDK and without
     * clearing the cached ad.
     */
    protected void init(boolean isFull) {
        setDialogSize(isFull);
        setBacon();
    }

    /**
     * Bacon mode turns on only when three things hold: the stored popup type is SHORTCUT, the
     * checkable flag is set, and a bacon unit value is stored. If any one is missing, mIsBacon
     * stays false.
     */
    private void setBacon() {
        mIsBacon = false;
        String type = SpManager.getString(mContext, "Key.INTERSTITIAL_POPUP_TYPE");

        // bacon check
        if (!TextUtils.isEmpty(type) && type.equals(Key.INTERSTITIAL_TYPE.SHORTCUT.toString())) {
            mIsBacon = true;
            if (!SpManager.getBoolean(mContext, "Key.BACON_INTERSTITIAL_CHECKABLE")) {
                mIsBacon = false;
            }

            if (TextUtils.isEmpty(SpManager.getString(getContext(), "Key.FENNERA_MEDIA_BACON_S_VALUE"))) {
                mIsBacon = false;
            }
        }
    }

    /**
     * dialog size setting
     *
     * @param isFull
     */
    private void setDialogSize(boolean isFull) {
        DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();

        if (getWindow() != null) {
            WindowManager.LayoutParams windowParams = getWindow().getAttributes();

            // Full mode takes the whole display size.
            if (isFull) {
                windowParams.width = displaymetrics.widthPixels;
                windowParams.height = displaymetrics.heightPixels;

            } else {
                //INTERSTITIAL_TYPE.SMALL
                if (mAdType.equals(Key.INTERSTITIAL_TYPE.SMALL.toString())) {
                    windowParams.width = Utils.convertDpToPx(mContext, 300);
                    windowParams.height = Utils.convertDpToPx(mContext, 300);

                    //INTERSTITIAL_TYPE.NORMAL
                } else {
                    windowParams.width = displaymetrics.widthPixels - Utils.convertDpToPx(mContext, 60);
                    windowParams.height = displaymetrics.heightPixels - Utils.convertDpToPx(mContext, 120);
                    // With no hardware menu or back key, an on-screen navigation bar takes space,
                    // so its height is subtracted to keep the dialog above it.
                    if (hasSoftMenu()) {
                        windowParams.height = windowParams.height - Utils.getNavigationBarHeight(mContext);
                    }
                }
            }

            // For example, a 900x1560 window gives a ratio of 1560/900, about 1.733; a SMALL
            // square gives 1.0.
            mDisplayRatio = windowParams.height / (float) windowParams.width;

            // A negative stored dim amount falls back to 0.6.
            float dim = SpManager.getFloat(mContext);
            if (dim < 0) dim = 0.6f;
            windowParams.dimAmount = dim;

            // Full mode hides the status bar; the other modes dim the activity behind the dialog.
            getWindow().addFlags(isFull ? WindowManager.LayoutParams.FLAG_FULLSCREEN : WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(windowParams);
        }

    }

    /**
     * 전면광고 데이터 호출
     */
    public void loadAd() {
        if (RetryCount.get() > 5) {
            RetryCount.getAndSet(0);
            if (mInterstitialAdCallback != null)
                mInterstitialAdCallback.onLoadedAdInfo(false, "Empty UnitId");
            return;
        }

        // 유닛아이디를 설정하지 않았을 경우 저장된 유닛아이디를 사용
        if (TextUtils.isEmpty(mInterstitialSiteCode)) {
            // A unit id that was never set falls back to the value stored under the intro key.
            mInterstitialSiteCode = SpManager.getString(getContext(), "Key.FENNERA_MEDIA_INTRO_S_VALUE");
        }


        // Once a unit id exists, the call continues in load-only mode (true), which stores the ad
        // and does not display it.
        if (!TextUtils.isEmpty(mInterstitialSiteCode)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd(true);
                }
            }, 10);

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, 300 * RetryCount.incrementAndGet());
        }
    }

    /**
     * isloadData true fetches and caches the ad and reports success without showing anything.
     * false renders the cached or freshly fetched ad at once through updateUI.
     */
    protected void loadAd(boolean isloadData) {
        // The bacon path runs only while the stored visibility flag is on. In load mode, one list
        // entry counts as loaded. If the list is empty, bacon mode and the flag are switched off
        // and the normal ad request below proceeds.
        if (mIsBacon && SpManager.getBoolean(mContext, "Key.BACON_INTERSTITIAL_VISIBLE")) {
            String baconUrlListData = SpManager.getString(mContext, "Key.BACON_URL_LIST_DATA");
            if (isloadData) {
                int baconListCount = Utils.getBaconCount(baconUrlListData);
                if (baconListCount >= 1) {
                    if (mInterstitialAdCallback != null) {
                        mInterstitialAdCallback.onLoadedAdInfo(true, "");
                    }
                    return;
                } else {
                    mIsBacon = false;
                    SpManager.setBoolean(mContext, "Key.BACON_INTERSTITIAL_VISIBLE", false);
                }

            } else {
                // In render mode, a random entry from the stored list is shown as a bacon ad
                // (isIceInstalled true), and the normal request is skipped.
                if (!TextUtils.isEmpty(baconUrlListData)) {
                    String jsonData = Utils.getRandomBacon(baconUrlListData);
                    if (!TextUtils.isEmpty(jsonData)) {
                        isbaconInstalled = false;
                        try {updateUI(new JSONObject(jsonData), true);} catch (JSONException e) {e.printStackTrace();}
                        return;
                    }
                }
            }
        }

        //캐시데이터가 1시간 이상 경과되었다면 재로딩 요청 처리를 위해  캐시데이터를 초기화 한다.
        if (System.currentTimeMillis() > SpManager.getLong(mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME") + (60 * 60 * 1000)) {
            SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
        }

        final String cacheData = SpManager.getString(mContext, "Key.INTERSTITIAL_CACHE_DATA");
        // A cache already present satisfies load mode immediately, with no network call. Render
        // mode parses it on the main thread and clears it after rendering, so the same ad is never
        // shown twice.
        if (!TextUtils.isEmpty(cacheData)) {
            if (isloadData) {
                if (mInterstitialAdCallback != null) {
                    mInterstitialAdCallback.onLoadedAdInfo(true, "");
                }
                dismiss();

            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject responseJson;
                        try {
                            responseJson = new JSONObject(cacheData);
                            updateUI(responseJson, false);
                            SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");

                        } catch (JSONException e) {
                            if (mInterstitialAdCallback != null) mInterstitialAdCallback.onLoadedAdInfo(false, e.toString());
                        }
                    }
                });
            }
            return;
        }

        // Offline with a callback set, the failure is reported. Without a callback in render mode,
        // the hosting Activity is finished.
        if (!Utils.isConnectNetwork(mContext)) {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onLoadedAdInfo(false, "noConnectNetwork");
                dismiss();
            } else {
                dismiss();
                if (!isloadData) {
                    ((Activity) mContext).finish();
                }
            }
            return;
        }

        // The request carries the unit id under the key "s" on top of the default parameters.
        Map<String, String> params = CommonUtils.getDefaultParams(mContext);
        params.put("s", mInterstitialSiteCode);

        // The response may arrive off the main thread, so the success path below posts to the main
        // Looper before touching views, preferences or callbacks.
        CommonUtils.getFenneraAdData(mContext, mInterstitialSiteCode, params, false, mImageLimit, false, new iFenneraCommonAdCallback() {
            @Override
            public void onLoadedFenneraAdData(final boolean success, final JSONObject object, final String message) {
                if (success) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (isloadData) {
                                // With mediation on, MediationManager picks the source. It either
                                // returns ad JSON through onLoadedAdData or an adapter through
                                // onAdAdapter, and both count as loaded.
                                if (Key.isMediation) {
                                    new MediationManager(mContext, object, mAdType).LoadMediation(new iFenneraMediationCallback() {
                                        @Override
                                        public void onLoadedAdData(String s, AdapterObject adapterObject) {
                                            // Empty data, or data containing the sampleuser01
                                            // marker, is reported as "No fill".
                                            if (!TextUtils.isEmpty(s) && !s.contains("userid=sampleuser01")) {
                                                try {
                                                    // An adapter named appbacon switches to the bacon
                                                    // flow with that adapter's unit id, and nothing is
                                                    // cached.
                                                    if (adapterObject.getName().toLowerCase().equals("appbacon")) {
                                                        mBarconSiteCode = adapterObject.getUnitId();
                                                        loadBaconAd(s);
                                                        return;
                                                    } else {
                                                        // A client entry whose length is 0 is no fill. A
                                                        // parse error here is only logged, and the string is
                                                        // still cached below.
                                                        if (new JSONObject(s).getJSONArray("client").getJSONObject(0).optInt("length") == 0) {
                                                            if (mInterstitialAdCallback != null) {
                                                                mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                                                            }
                                                            return;
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // The JSON is stored with its timestamp for the
                                                // one-hour expiry check. Dropping the adapter makes
                                                // show use the cache instead.
                                                SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", s);
                                                SpManager.setLong(mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis());
                                                mInterstitialAdapter = null;
                                                if (mInterstitialAdCallback != null) {
                                                    mInterstitialAdCallback.onLoadedAdInfo(true, "");
                                                }

                                            } else {
                                                if (mInterstitialAdCallback != null) {
                                                    mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                                                }
                                            }
                                        }

                                        @Override
                                        public void onAdAdapter(AdapterObject adapterObject) {
                                            // An adapter replaces any cached JSON, so show takes
                                            // the adapter path and does not render stale data.
                                            SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
                                            mInterstitialAdapter = adapterObject;
                                            if (mInterstitialAdCallback != null) {
                                                mInterstitialAdCallback.onLoadedAdInfo(true, "");
                                            }
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            // A mediated close and a cancel are both reported as a
                                            // CLOSE click event.
                                            if (mInterstitialAdCallback != null) mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.CLOSE);
                                        }

                                        @Override
                                        public void onAppFinish() {

                                        }

                                        @Override
                                        public void onAdImpression() {

                                        }

                                        @Override
                                        public void onAdCancel() {
                                            if (mInterstitialAdCallback != null) mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.CLOSE);
                                        }

                                        @Override
                                        public void onAdFailedToLoad(String s) {
                                            if (mInterstitialAdCallback != null) {
                                                mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                                            }
                                        }

                                        @Override
                                        public void onAdClicked() {
                                            if (mInterstitialAdCallback != null) mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);
                                        }
                                    });

                                } else {
                                    // Without mediation, the server object is cached as it is,
                                    // unless its text is empty.
                                    if (TextUtils.isEmpty(object.toString())) {
                                        if (mInterstitialAdCallback != null) {
                                            mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                                        }
                                    } else {
                                        SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", object.toString());
                                        SpManager.setLong(mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis());
                                        mInterstitialAdapter = null;
                                        if (mInterstitialAdCallback != null) {
                                            mInterstitialAdCallback.onLoadedAdInfo(true, "");
                                        }
                                    }
                                }

                            } else {
                                // Render mode shows the fresh object and then clears the cache.
                                updateUI(object, false);
                                SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
                            }
                        }
                    });
                } else {
                    // A failed request passes the server message through and closes the dialog.
                    if (mInterstitialAdCallback != null) {
                        mInterstitialAdCallback.onLoadedAdInfo(false, message);
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * Public entry point that starts the bacon flow with no preloaded data.
     */
    public void loadBaconAd() {
        loadBaconAd("");
    }

    /**
     * Needs a bacon unit id and the com.nhn.android.search package to be installed. If the stored
     * list is older than an hour, getBaconUrlListData starts a download and returns false, and the
     * download calls this method again when it finishes.
     */
    private void loadBaconAd(String iceData) {
        if (TextUtils.isEmpty(mBarconSiteCode)) {
            if (mInterstitialAdCallback != null)
                mInterstitialAdCallback.onLoadedAdInfo(false, "Empty bacon UnitId");
            return;
        }

        if (!Utils.isPackageInstalled("com.nhn.android.search", mContext)) {
            if (mInterstitialAdCallback != null) mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
            return;
        }

        if (getBaconUrlListData()) {
            // A fresh list that still yields no data means the unit is wrong or has nothing to
            // offer.
            final String iceListData = CommonUtils.getBaconData(mContext);
            if (TextUtils.isEmpty(iceListData)) {
                if (mInterstitialAdCallback != null) mInterstitialAdCallback.onLoadedAdInfo(false, "wrong bacon Unit or No fill");
                return;
            }

            // The render is posted with a 10 ms delay so that it runs after the current call
            // returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JSONObject iceJson;
                    try {
                        iceJson = new JSONObject(iceListData);
                        updateUI(iceJson, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, 10);
        }
    }

    /**
     * show empty data.. please load() first
     */
    @Override
    public void show() {
        if (mInterstitialAdapter != null && mInterstitialAdapter.isAdLoad()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mInterstitialAdapter.show()) {
                        if (mInterstitialAdCallback != null) mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                    }
                }
            }, 10);

            // onOpened fires right away on the adapter route, before the adapter has actually
            // shown anything.
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onOpened();
            }

        } else {
            // Whether back and outside touches may cancel the dialog comes from a stored flag.
            boolean isLoad = SpManager.getBoolean(mContext, "Key.INTERSTITIAL_CANCELABLE");
            setCancelable(isLoad);

            // 베이컨 다이얼로그 추가
            if (mIsBacon && SpManager.getBoolean(mContext, "Key.BACON_INTERSTITIAL_VISIBLE")) {
                String baconUrlListData = SpManager.getString(mContext, "Key.BACON_URL_LIST_DATA");

                if (!TextUtils.isEmpty(baconUrlListData)) {
                    String jsonData = Utils.getRandomBacon(baconUrlListData);

                    if (!TextUtils.isEmpty(jsonData)) {
                        isbaconInstalled = false;
                        try {
                            updateUI(new JSONObject(jsonData), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                final String cacheData = SpManager.getString(mContext, "Key.INTERSTITIAL_CACHE_DATA");

                if (!TextUtils.isEmpty(cacheData)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject responseJson;
                            try {
                                // The cache is cleared before parsing, so a corrupt entry is
                                // dropped rather than retried on every show.
                                SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
                                responseJson = new JSONObject(cacheData);
                                updateUI(responseJson, false);
                            } catch (JSONException e) {
                                if (mInterstitialAdCallback != null) mInterstitialAdCallback.onLoadedAdInfo(false, e.toString());
                            }
                        }
                    });
                } else {
                    // Calling show before any successful load ends here with an error message.
                    if (mInterstitialAdCallback != null) {
                        mInterstitialAdCallback.onLoadedAdInfo(false, "Empty Ad data.. please load() first");
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the dialog is showing, so onClosed fires at most once per visible
     * dialog.
     */
    public void close() {
        if (isShowing()) {
            dismiss();
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onClosed();
            }
        }
    }

    /**
     * Bacon mode always reports loaded. Otherwise the dialog counts as loaded when cached JSON
     * exists or a mediation adapter has finished loading.
     */
    public boolean isLoaded() {
        if (mIsBacon) {
            return true;
        } else {
            final String interstitialData = SpManager.getString(mContext, "Key.INTERSTITIAL_CACHE_DATA");
            return (!TextUtils.isEmpty(interstitialData)) || (mInterstitialAdapter != null && mInterstitialAdapter.isAdLoad());
        }
    }

    /**
     * Chooses the presentation from mAdType and the data. SMALL goes to updateSmallUI. Other
     * non-NORMAL, non-FULL types show the video layout unless the data is a bacon entry.
     * Everything else gets an image, card or product layout. Any exception is only logged, and no
     * failure callback is sent from here.
     */
    private void updateUI(final JSONObject json, final boolean isIceInstalled) {
        try {
            LogPrint.d("Intersitial AdData : " + json.toString());

            if (mAdType.equals(Key.INTERSTITIAL_TYPE.SMALL.toString())) {
                updateSmallUI(json);
                return;
            }

            // Rendering a bacon entry clears the visibility flag, and rendering a normal ad sets
            // it again, so bacon and normal ads alternate across shows.
            if (mIsBacon) {
                SpManager.setBoolean(mContext, "Key.BACON_INTERSTITIAL_VISIBLE", !isIceInstalled);
            }

            // isTypeCheck is true for any non-empty type other than NORMAL and FULL, for example
            // SHORTCUT, since SMALL has already returned.
            boolean isTypeCheck = false;
            if (!TextUtils.isEmpty(mAdType)) {
                if (!mAdType.equals(Key.INTERSTITIAL_TYPE.NORMAL.toString())
                        && !mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())) {
                    isTypeCheck = true;
                }
            }

            if(isTypeCheck && !isEmptyVideoInterstitialAd && !isIceInstalled) {
                // ad_type values containing "600" use the _600_ layout. Only the other video
                // layout has a progress bar, so mProgressBar stays null with the 600 layout.
                String adType = URLDecoder.decode(json.optString("ad_type"), "UTF-8");
                if (!TextUtils.isEmpty(adType) && adType.contains("600")) {
                    setContentView(R.layout.interstitial_video_600_layout);

                } else {
                    setContentView(R.layout.interstitial_video_layout);
                    mProgressBar = findViewById(R.id.pb);
                }

                findViewById(R.id.btn_layout).setOnClickListener(this);

                final WebView bottomWebView = findViewById(R.id.web_view);
                mTopWebView = findViewById(R.id.top_web_view);
                mVideoview = findViewById(R.id.t_video);
                mSkipView = findViewById(R.id.skip_tv);
                // Must follow the findViewById calls, because the listeners it installs use
                // mVideoview and mSkipView.
                setVideoEvent();

                // These fields arrive URL-encoded and are decoded as UTF-8 before use.
                final String drcUrl = URLDecoder.decode(json.optString("drcUrl"), "UTF-8");
                mCurl = URLDecoder.decode(json.optString("cUrl"), "UTF-8");
                play_url = URLDecoder.decode(json.optString("play_url"), "UTF-8");

                boolean isAnimation = json.optBoolean("animation");

                // With no play URL, or an animation ad, the top web view is stretched to fill the
                // layout and the video view is hidden.
                if (TextUtils.isEmpty(play_url) || isAnimation) {
                    setFullSize();
                    mVideoview.setVisibility(View.GONE);

                } else {
                    // Rewrites one fixed URL prefix to another before playback; URLs without that
                    // prefix pass through unchanged.
                    play_url = play_url.replace("http://play.wecandeo.com/video/v/?key", "http://api.wecandeo.com/video?k");
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mVideoview.setVideoURI(Uri.parse(play_url));
                        }
                    });
                }

                WebSettings webSettings = mTopWebView.getSettings();
                webSettings.setBuiltInZoomControls(false);
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                webSettings.setUseWideViewPort(true); // 와이드뷰포터를 지원하여 웹사이트에 더 가깝게 보이게 해주는 부분
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setSaveFormData(true); // value 값이 true로 된다면 data의 변경을 저장 false로 되어 있는 경우 data값이 변경되엇을 때 저장하지 않음
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);

                InterstitialWebChromeClient ic = new InterstitialWebChromeClient();
                mTopWebView.setWebChromeClient(ic);
                // The bottom web view loads drcUrl only after the top page has finished, so the
                // two pages load one after the other.
                mTopWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (bottomWebView != null) {
                            bottomWebView.loadUrl(drcUrl);
                        }

                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        if (!url.contains("au_id=")) {
                            if (url.contains("?")) {
                                uri = Uri.parse(url + "&au_id=" + SpManager.getString(mContext, "Key.AUID"));
                            } else {
                                uri = Uri.parse(url + "?au_id=" + SpManager.getString(mContext, "Key.AUID"));
                            }
                        }
                        intent.setData(uri);
                        Utils.getBrowserPackageName(mContext, uri.toString(), false);
                        return true;
                    }
                });

                mTopWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                // HtmlLoad
                final String html;
                // Animation ads load a fixed iframe page; all other ads load the decoded html
                // field.
                if (isAnimation) {
                    html = "<iframe name=\"elpPlayer\" id=\"elpPlayer\" style=\"position: relative; margin: 0px auto; display: block;\" src=\"http://ads.example/servlet/adPlayLinkBanner?s=17646&elpAdView=true\" marginheight=\"0\" marginwidth=\"0\" scrolling=\"no\" width=\"100%\" height=\"100%\" frameborder=\"0\"></iframe>\n";
                } else {
                    html = URLDecoder.decode(json.optString("html"), "UTF-8");

                }

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null base URL with about:blank as the history URL loads the markup
                            // as-is; any failure is ignored, leaving the view blank.
                            mTopWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
                        } catch (Exception ignore) {

                        }
                    }
                });

                // Consumes every touch so that taps on the video neither pause it nor reach the
                // views underneath.
                mVideoview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                if (bottomWebView != null) {
                    // The progress bar appears when the bottom page starts loading and hides when
                    // progress reaches 100; it does nothing when the bar is null.
                    bottomWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            if (mProgressBar != null) {
                                mProgressBar.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                        }
                    });

                    bottomWebView.getSettings().setJavaScriptEnabled(true);
                    bottomWebView.setWebChromeClient(new WebChromeClient() {
                        public void onProgressChanged(WebView view, int progress) {
                            if (mProgressBar != null) {
                                mProgressBar.setProgress(progress);
                                if (progress == 100) {
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            }

                        }

                    });
                }

                // The dialog is shown only after the content view and all listeners are in place.
                super.show();
                if (mInterstitialAdCallback != null) {
                    mInterstitialAdCallback.onOpened();
                }

            } else {
                // Image, card and product path. Bacon entries are themselves the ad object. Normal
                // data must hold client[0].data with at least one element, or "No fill" is
                // reported and nothing is shown.
                String target = "";
                JSONArray dataArry = null;

                if (!isIceInstalled) {
                    JSONObject clientObj = json.getJSONArray("client").getJSONObject(0);

                    fenneraInfo = clientObj.optString("fenneraInfo");
                    dataArry = clientObj.getJSONArray("data");
                    target = clientObj.optString("target");

                    if (dataArry.length() == 0) {
                        if (mInterstitialAdCallback != null) {
                            mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                        }
                        return;
                    }
                }

                if (isEmptyVideoInterstitialAd) setDialogSize(false);
                isEmptyVideoInterstitialAd = false;

                // The dialog appears before any image has loaded; the bacon paths below hide it
                // again until the image has passed the color check.
                super.show();
                if (mInterstitialAdCallback != null) {
                    mInterstitialAdCallback.onOpened();
                }

                mImageModule = new Picasso.Builder(mContext).defaultBitmapConfig(Bitmap.Config.RGB_565).build();
                // Only the first data element is rendered; any further elements are ignored.
                final JSONObject obj = isIceInstalled ? json : dataArry.getJSONObject(0);

                String pcode = obj.optString("pcode");
                // An item without its own "s" value falls back to the dialog's unit id, which is
                // then used in the impression URL.
                final String siteCode = TextUtils.isEmpty(obj.optString("s")) ? mInterstitialSiteCode : obj.optString("s");
                final String siteUrl = obj.optString("site_url");
                final String surl = obj.optString("drc_link", ""); // for bacon deeplink
                // Bacon entries link through drc_link; other ads prefer drcUrl over purl. For
                // bacon, an slink query parameter replaces the link after decoding.
                String linkUrl = isIceInstalled ? surl : (TextUtils.isEmpty(obj.optString("drcUrl")) ? obj.optString("purl") : obj.optString("drcUrl"));
                if (isIceInstalled) {
                    String slink = Uri.parse(linkUrl).getQueryParameter("slink");
                    if (!TextUtils.isEmpty(slink)) {
                        linkUrl = URLDecoder.decode(slink, "UTF-8");
                    }
                }
                final String purl = linkUrl;
                // Bacon entries carry URL-encoded title and code fields. Normal ads use site_name
                // and the "sc" parameter of the link.
                final String appTitle = isIceInstalled ? URLDecoder.decode(obj.optString("site_title"), "utf-8") : obj.optString("site_name");
                String appName = isIceInstalled ? URLDecoder.decode(obj.optString("site_code"), "utf-8") : CommonUtils.getParameter(purl, "sc");
                String replacecode = obj.optString("advrtsReplcCode", "");
                String callToAction = obj.optString("cta_text", ""); // call to action text
                String incrView = obj.optString("increaseViewKey");

                // Candidate images in priority order. Indices 0 and 1 are full-size images that
                // cover the whole dialog; from index 2 on they are card images shown over a
                // blurred copy.
                final String[] imgLoad = {
                        obj.optString("mimg_720_1230"),
                        obj.optString("mimg_800_1500"),
                        obj.optString("mimg_640_350"),
                        obj.optString("mimg_850_800"),
                        obj.optString("mimg_250_250"),
                        obj.optString("img")
                };

                //랜덤으로 레이아웃 설정
                final int[] layouts = new int[]{R.layout.fennera_interstitial_bg, R.layout.fennera_interstitial_bg2, R.layout.fennera_interstitial_bg3};
                // Stays 0 unless the ad is not bacon, has no pcode, and both large image URLs have
                // their last '.' before index 30. For example, two empty strings give -1 for both,
                // and nextInt(2)+1 then picks layout 1 or 2 at random.
                int layoutIndex = 0;

                if (!isIceInstalled && TextUtils.isEmpty(pcode)) {
                    if (obj.optString("mimg_720_1230").lastIndexOf(".") < 30 && obj.optString("mimg_800_1500").lastIndexOf(".") < 30)
                        layoutIndex = new Random().nextInt(layouts.length - 1) + 1;
                }

                // Replaces any earlier content, such as the video layout, with the chosen
                // background layout.
                setContentView(layouts[layoutIndex]);

                root_layout = findViewById(R.id.fullimg_layout);
                mTagetLayout = findViewById(R.id.t_layout);

                findViewById(R.id.btn_layout).setOnClickListener(this);

                // 애드포스트 추가
                if (purl.contains("adgubun=AT") && !TextUtils.isEmpty(appName)) {
                    CommonUtils.setApFrequency(mContext, appName);
                }

                // 증가뷰 발생하도록 처리
                if (!TextUtils.isEmpty(incrView)) {
                    Utils.sendAdImpression(mContext, "ads.example/servlet/API/ver3.0/JSON/sNo/" + siteCode + "/VIEW", incrView, target, 1);
                }

                // No pcode selects the app or image layouts; a pcode selects the product layout in
                // the else branch.
                if (TextUtils.isEmpty(pcode)) {
                    if (layoutIndex == 0) {
                        findViewById(R.id.fennera_light).setVisibility(View.INVISIBLE);
                        View.inflate(mContext, R.layout.interstitial_fennera_ad_layout, mTagetLayout);

                        ImageView blur_img = mTagetLayout.findViewById(R.id.blur_img);
                        ImageView t_img = mTagetLayout.findViewById(R.id.t_img);

                        TextView t_title = mTagetLayout.findViewById(R.id.t_title);
                        LinearLayout desc_fennera_layout1 = mTagetLayout.findViewById(R.id.desc_fennera_layout);
                        TextView t_desc1 = mTagetLayout.findViewById(R.id.t_desc);

                        if (root_layout != null) {
                            root_layout.setBackgroundColor(Color.parseColor("#ffffff"));
                        }

                        t_title.setText(appTitle);
                        String desc;
                        String desc_web = obj.optString("desc_web");

                        // desc_web wins when present. Otherwise site_desc1 is used, URL-decoded
                        // for bacon entries.
                        if (TextUtils.isEmpty(desc_web)) {
                            desc = isIceInstalled ? URLDecoder.decode(obj.optString("site_desc1")) : obj.optString("site_desc1");
                        } else {
                            desc = desc_web;
                        }

                        t_desc1.setText(desc);

                        // Img 설정: 첫번째로 유효한 확장자의 이미지를 사용
                        for (int i = 0; i < imgLoad.length; i++) {
                            String extension = imgLoad[i].substring(imgLoad[i].lastIndexOf(".") + 1);
                            if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif")) {
                                final int innerIdx = i;
                                // A full-size image hides the text layout and fills root_layout
                                // through a newly added ImageView.
                                if (i < 2) {
                                    mTagetLayout.setVisibility(View.GONE);
                                    final ImageView imageView = new ImageView(mContext);
                                    imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                    root_layout.addView(imageView);
                                    mImageModule.load(imgLoad[innerIdx]).fit().into(imageView);

                                    if (!isIceInstalled) {
                                        mImageModule.load(imgLoad[innerIdx]).fit().into(imageView);

                                    } else {
                                        // A bacon image hides the dialog until Picasso delivers
                                        // it. On success the dialog is shown again and the install
                                        // is recorded in BaconDB, unless CommonUtils.setPalette
                                        // returns 0xFFFFFF. Load errors report "No Image" and
                                        // dismiss.
                                        super.hide();
                                        Callback fCallBack = new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                try {
                                                    new Handler().post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (imageView.getDrawable() != null) {
                                                                // 흰색 이미지는 노출하지 않음
                                                                if (CommonUtils.setPalette(((BitmapDrawable) imageView.getDrawable()).getBitmap()) == 0xFFFFFF) {
                                                                    if (mInterstitialAdCallback != null)
                                                                        mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                                                                    dismiss();
                                                                    return;
                                                                }
                                                            }
                                                            InterstitialDialog.super.show();
                                                            new BaconDB(mContext).insertInstallIcon(appTitle, siteUrl);
                                                        }
                                                    });

                                                } catch (Exception error) {
                                                    error.printStackTrace();
                                                    if (mInterstitialAdCallback != null)
                                                        mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                                                    dismiss();
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                if (mInterstitialAdCallback != null)
                                                    mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                                                dismiss();
                                                if (isIceInstalled)
                                                    new BaconDB(mContext).insertInstallIcon(appTitle, siteUrl);
                                            }
                                        };

                                        mImageModule.load(imgLoad[innerIdx]).fit().into(imageView, fCallBack);
                                    }
                                } else {
                                    // Index 2 is the first card image, and only it reveals the
                                    // description layout.
                                    if (i == 2) {
                                        desc_fennera_layout1.setVisibility(View.VISIBLE);
                                    }
                                    final int idx = i;

                                    // The sharp image goes into t_img, and a blurred copy at half
                                    // opacity goes into blur_img. After the blur succeeds, the
                                    // image is loaded again through mTarget; for bacon entries
                                    // this re-checks t_img's color before showing the dialog.
                                    if (blur_img != null) {
                                        mImageModule.load(imgLoad[idx]).fit().into(t_img);

                                        if (isIceInstalled) {
                                            super.hide();
                                        }

                                        blur_img.setAlpha(0.5f);
                                        mImageModule.load(imgLoad[idx]).transform(new BlurTransformation(mContext, 90)).noFade().fit()
                                                .into(blur_img, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        // Assigning the Target to mTarget keeps it alive;
                                                        // Picasso alone would let it be collected before the
                                                        // callback runs.
                                                        mImageModule.load(imgLoad[idx]).into(mTarget = new Target() {
                                                                    @Override
                                                                    public void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull Picasso.LoadedFrom from) {
                                                                        try {
                                                                            if (isIceInstalled) {
                                                                                if (t_img.getDrawable() != null) {
                                                                                    if (CommonUtils.setPalette(((BitmapDrawable) t_img.getDrawable()).getBitmap()) == 0xFFFFFF) {
                                                                                        if (mInterstitialAdCallback != null)
                                                                                            mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                                                                                        dismiss();
                                                                                        return;
                                                                                    }
                                                                                }

                                                                                InterstitialDialog.super.show();
                                                                            }
                                                                            t_img.setImageBitmap(bitmap);

                                                                        } catch (Exception error) {
                                                                            error.printStackTrace();
                                                                            if (mInterstitialAdCallback != null) {
                                                                                mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                                                                            }
                                                                            dismiss();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onBitmapFailed(@Nullable Drawable errorDrawable) {
                                                                        if (mInterstitialAdCallback != null) {
                                                                            mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                                                                        }

                                                                        if (isIceInstalled) {
                                                                            new BaconDB(mContext).insertInstallIcon(appTitle, siteUrl);
                                                                        }
                                                                        dismiss();
                                                                    }

                                                                    @Override
                                                                    public void onPrepareLoad(@Nullable Drawable placeHolderDrawable) {

                                                                    }
                                                                });
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        // If the blur fails, t_img is widened to full width
                                                        // and the image is fitted inside it, without a
                                                        // background.
                                                        RelativeLayout.LayoutParams t_Params = (RelativeLayout.LayoutParams) t_img.getLayoutParams();
                                                        t_Params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                                                        t_img.setLayoutParams(t_Params);
                                                        mImageModule.load(imgLoad[idx]).fit().centerInside().into(t_img);
                                                    }
                                                });
                                    }
                                }
                                break;
                            }
                        }
                        RelativeLayout mainBg = findViewById(R.id.bacon_bg);
                        mainBg.setVisibility(View.GONE);

                    } else {
                        // Layouts 1 and 2 inflate matching content and click-button images, and
                        // take their picture from the smaller candidates only.
                        int layout = layoutIndex == 1 ? R.layout.interstitial_fennera_ad_layout2 : R.layout.interstitial_fennera_ad_layout3;
                        View.inflate(mContext, layout, mTagetLayout);

                        final ImageView logoImg1 = mTagetLayout.findViewById(R.id.logo1_img);
                        final ImageView logoImg2 = mTagetLayout.findViewById(R.id.logo2_img);
                        final ImageView tImg = mTagetLayout.findViewById(R.id.t_img);

                        ImageView tBtnImg = mTagetLayout.findViewById(R.id.t_btn);
                        TextView tTitle = mTagetLayout.findViewById(R.id.t_title);
                        TextView tDesc = mTagetLayout.findViewById(R.id.t_desc);

                        String logo2 = obj.optString("logo2");
                        String schonLogo = obj.optString("schon_logo");

                        String[] inImgLoad = {
                                obj.optString("mimg_850_800"),
                                obj.optString("mimg_250_250"),
                                obj.optString("img")
                        };

                        // The same rule as above: the first candidate ending in jpg, png or gif
                        // wins, and none means no picture.
                        for (int i = 0; i < inImgLoad.length; i++) {
                            String extension = inImgLoad[i].substring(inImgLoad[i].lastIndexOf(".") + 1);
                            if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif")) {
                                mImageModule.load(inImgLoad[i]).fit().centerInside().into(tImg);
                                break;
                            }
                        }

                        if (!TextUtils.isEmpty(logo2)) {
                            mImageModule.load(logo2).into(logoImg1);
                        }

                        if (!TextUtils.isEmpty(schonLogo)) {
                            mImageModule.load(schonLogo).into(logoImg2);
                        }

                        int imgId = layoutIndex == 1 ? R.drawable.interstitial_click_2 : R.drawable.interstitial_click_3;
                        mImageModule.load(imgId).into(tBtnImg);

                        // The title falls back from desc to pnm, and the description from
                        // site_desc1 to site_desc2.
                        String interTitle = obj.optString("desc");
                        if (TextUtils.isEmpty(interTitle)) {
                            interTitle = obj.optString("pnm");
                        }

                        String interDesc = obj.optString("site_desc1");
                        if (TextUtils.isEmpty(interDesc)) {
                            interDesc = obj.optString("site_desc2");
                        }

                        tTitle.setText(interTitle);
                        tDesc.setText(interDesc);
                    }

                } else {
                    // Product layout: the background and light views are adjusted, and logo,
                    // title, price and company texts are filled in from the item.
                    RelativeLayout mainBg = findViewById(R.id.bacon_bg);
                    if (mainBg != null) {
                        mainBg.setVisibility(View.GONE);
                    }

                    findViewById(R.id.fennera_light).setVisibility(View.VISIBLE);
                    View.inflate(mContext, R.layout.interstitial_sr_layout, mTagetLayout);

                    root_layout.setBackgroundColor(Color.parseColor("#eaeaea"));

                    final ImageView t_logo = mTagetLayout.findViewById(R.id.t_logo);
                    final ImageView t_img = mTagetLayout.findViewById(R.id.t_img);

                    TextView t_title = mTagetLayout.findViewById(R.id.t_title);
                    TextView t_price = mTagetLayout.findViewById(R.id.t_price);
                    TextView t_title1 = mTagetLayout.findViewById(R.id.t_title1);
                    TextView t_title2 = mTagetLayout.findViewById(R.id.t_title2);

                    ImageView blur_img = mTagetLayout.findViewById(R.id.blur_img);
                    RelativeLayout image_layout = mTagetLayout.findViewById(R.id.image_layout);

                    String companyLogoUrl = obj.optString("logo2");
                    if (!TextUtils.isEmpty(companyLogoUrl)) {
                        mImageModule.load(companyLogoUrl).into(t_logo); // Set company Logo
                    }

                    String title = obj.optString("pnm"); //title
                    String price = obj.optString("price"); //price

                    if (TextUtils.isEmpty(title)) {
                        title = obj.optString("site_desc1");
                    }
                    String companyName = obj.optString("site_name"); //mall Name
                    String companyDesc = obj.optString("site_desc"); //mall desc

                    t_title1.setText(companyName);
                    t_title2.setText(companyDesc);

                    // Full-screen dialogs allow two title lines.
                    if (mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())) {
                        t_title.setMaxLines(2);
                    }
                    t_title.setText(title);

                    // Replace code "02" or "2" turns the price view into a white-on-rounded
                    // call-to-action button showing cta_text. Otherwise a non-empty price is
                    // passed through getCommaNumeric, followed by the fennera_won string.
                    if (TextUtils.equals(replacecode, "02") || TextUtils.equals(replacecode, "2")) {
                        ViewGroup.LayoutParams layoutParams = t_price.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = Utils.convertDpToPx(mContext, 42);
                        t_price.setLayoutParams(layoutParams);
                        t_price.setGravity(Gravity.CENTER);
                        t_price.setMinWidth(Utils.convertDpToPx(mContext, 200));
                        t_price.setTextColor(Color.WHITE);
                        t_price.setText(callToAction);
                        t_price.setTextSize(Utils.convertDpToPx(mContext, 6));
                        t_price.setBackground(mContext.getResources().getDrawable(R.drawable.round_banner_text));

                    } else if (!TextUtils.isEmpty(price) && t_price != null) {
                        t_price.setText(CommonUtils.getCommaNumeric(price) + mContext.getResources().getString(R.string.fennera_won));
                    }

                    final String saveImgUrl = obj.optString("img");

                    // The image area is made square from the window width. For example, a 900 px
                    // window with 30 px margins on each side gives an 840x840 area.
                    if (!TextUtils.isEmpty(saveImgUrl)) {
                        RelativeLayout.LayoutParams t_Params = (RelativeLayout.LayoutParams) image_layout.getLayoutParams();
                        t_Params.width = getWindow().getAttributes().width - t_Params.leftMargin - t_Params.rightMargin;
                        t_Params.height = t_Params.width;
                        image_layout.setLayoutParams(t_Params);

                        // The blurred copy loads first. Its success starts a full-size Target
                        // load, and onPrepareLoad schedules a fitted fallback into t_img after 500
                        // ms unless the bitmap arrived first.
                        if (blur_img != null) {
                            mImageModule.load(saveImgUrl).transform(new BlurTransformation(mContext, 20)).noFade().fit().into(
                                    blur_img, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            isImageLoad = false;
                                            mTarget = new Target() {
                                                @Override
                                                public void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull Picasso.LoadedFrom from) {
                                                    isImageLoad = true;
                                                    t_img.setImageBitmap(bitmap);
                                                }

                                                @Override
                                                public void onBitmapFailed(@Nullable Drawable errorDrawable) {
                                                    mImageModule.load(saveImgUrl).fit().centerInside().into(t_img);
                                                }

                                                @Override
                                                public void onPrepareLoad(@Nullable Drawable placeHolderDrawable) {
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!isImageLoad) {
                                                                mImageModule.load(saveImgUrl).fit().centerInside().into(t_img);
                                                            }
                                                        }
                                                    }, 500);
                                                }
                                            };

                                            mImageModule.load(saveImgUrl).into(mTarget);
                                        }

                                        @Override
                                        public void onError() {
                                            mImageModule.load(saveImgUrl).fit().centerInside().into(t_img);
                                        }
                                    });

                        } else {
                            isImageLoad = false;
                        }

                        // A full-size load also starts immediately into t_img, with the same 500
                        // ms fallback guarded by isImageLoad.
                        mTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull Picasso.LoadedFrom from) {
                                isImageLoad = true;
                                t_img.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onBitmapFailed(@Nullable Drawable errorDrawable) {
                                mImageModule.load(saveImgUrl).fit().centerInside().into(t_img);
                            }

                            @Override
                            public void onPrepareLoad(@Nullable Drawable placeHolderDrawable) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isImageLoad) {
                                            mImageModule.load(saveImgUrl).fit().centerInside().into(t_img);
                                        }
                                    }
                                }, 500);
                            }
                        };

                        mImageModule.load(saveImgUrl).into(mTarget);
                    }
                }

                //fennera 마크 클릭시 안내 페이지 이동
                ImageView fenneraMark = findViewById(R.id.fennera_mark);
                // The mark becomes clickable only when the layout has one and the ad supplied an
                // info URL.
                if (fenneraMark != null && !TextUtils.isEmpty(fenneraInfo)) {
                    fenneraMark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.getBrowserPackageName(mContext, fenneraInfo, false);
                        }
                    });
                }

                // Each tap on the ad reports ADCLICK first. For bacon, it builds a shortcut deep
                // link from the encoded link, icon and title, passes it to FenneraService under
                // the extra "url", records the install and opens the link with the flag true;
                // other ads just open purl.
                root_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mInterstitialAdCallback != null) {
                            mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);
                        }

                        if (isIceInstalled) {
                            try {
                                String imgUrl = obj.optString("site_icon");
                                // The icon is site_icon when that value contains ".png"; otherwise
                                // mimg_250_250 is used, or img when that is empty.
                                if (!imgUrl.contains(".png")) {
                                    imgUrl = obj.optString("mimg_250_250");
                                    if (TextUtils.isEmpty(imgUrl)) {
                                        imgUrl = obj.optString("img");
                                    }
                                }
                                String url = ("naversearchapp://addshortcut?url=" + URLEncoder.encode(surl, "utf-8") + "&icon=" + URLEncoder.encode(imgUrl, "utf-8") + "&title=" + URLEncoder.encode(appTitle, "utf-8") + "&serviceCode=nstore&version=7");
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Intent service = new Intent(mContext, FenneraService.class);
                                service.putExtra("url", url);
                                mContext.startService(service);
                                new BaconDB(mContext).insertInstallIcon(appTitle, siteUrl);

                                Utils.getBrowserPackageName(mContext, purl, true);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Utils.getBrowserPackageName(mContext, purl, false);
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inter small mode ui
     *
     * @param json
     */
    private void updateSmallUI(final JSONObject json) {
        try {
            final JSONArray dataArry = json.getJSONArray("client").getJSONObject(0).getJSONArray("data");

            if (dataArry.length() == 0) {
                if (mInterstitialAdCallback != null) {
                    mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                }
                return;
            }

            super.show(); // 즉시 화면에 보여줌
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onOpened();
            }
            setContentView(R.layout.interstitial_fennera_small_layout);

            mTagetLayout = findViewById(R.id.container);
            findViewById(R.id.btn_layout).setOnClickListener(this);

            final RectBannerView bannerView = new RectBannerView(mContext, "BANNER_300x250").setBannerUnitId(mInterstitialSiteCode);
            bannerView.setmMainLayout();
            // Adding the banner 10 ms later lets the newly set small layout settle first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTagetLayout.addView(bannerView);
                    bannerView.updateUI(json.toString(), false);
                }
            }, 10);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The close button sends CLOSE and then onClosed, empties both containers and dismisses. A
     * visible video first gets setVideoEvent called again.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_layout) {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.CLOSE);
                mInterstitialAdCallback.onClosed();
            }

            if (mTagetLayout != null) mTagetLayout.removeAllViews();
            if (root_layout != null) root_layout.removeAllViews();

            if (mVideoview != null && mVideoview.getVisibility() == View.VISIBLE) {
                setVideoEvent();
            }

            dismiss();
        }
    }

    /**
     * True only when the device reports neither a permanent menu key nor a back key, which is
     * taken to mean on-screen navigation.
     */
    private boolean hasSoftMenu() {
        boolean hasMenuKey = ViewConfiguration.get(mContext).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * Overrides the default back handling without calling super. The dialog is dismissed if
     * visible, and onClosed fires even when it was not showing.
     */
    @Override
    public void onBackPressed() {
        try {
            if (isShowing()) {
                dismiss();
            }

            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onClosed();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the video listeners. Completion charges the full duration in whole seconds (15500
     * ms gives "15") and hides the video and skip label. Preparation starts playback and the
     * countdown. Errors hide both views.
     */
    private void setVideoEvent() {
        mVideoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                final int totalSec = mVideoview.getDuration() / 1000;
                mPlayTime = String.format("%d", totalSec);
                sendSetChargeUrl("all");

                mVideoview.setVisibility(View.GONE);
                mSkipView.setVisibility(View.GONE);
            }
        });

        mVideoview.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        mVideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mSkipView.setVisibility(View.INVISIBLE);
                if (!mVideoview.isPlaying()) {
                    mVideoview.start();
                    mCount = 0;
                    // Color.alpha(0) evaluates to 0, a fully transparent color, which uncovers the
                    // video surface.
                    mVideoview.setBackgroundColor(Color.alpha(0));
                    skipCount();
                }
            }
        });

        mVideoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mSkipView.setVisibility(View.GONE);
                mVideoview.setVisibility(View.GONE);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, and no charge is sent.
                return true;
            }
        });
    }

    /**
     * 동영상 온로드후 카운티 계산
     */
    private void skipCount() {
        /** handler 포인터 체크 */
        if (mHandler == null)
            mHandler = new Handler();

        // Clears pending ticks so only one countdown chain runs, even when prepare fires again.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mVideoview.isPlaying()) {
                    mCount++;
                    if (mCount < (SKIP_TIME_SECOND + 1)) {

                        if (mSkipView.getVisibility() != View.VISIBLE) {
                            mSkipView.setVisibility(View.VISIBLE);
                        }

                        if (mSkipView.hasOnClickListeners()) {
                            mSkipView.setOnClickListener(null);
                        }

                        mSkipView.setText(SKIP_TIME_SECOND - mCount + "초 후 Skip ");
                        skipCount();

                    }else {
                        mSkipView.setText(" Skip ");
                    }
                }
            }
        }, 1000);

        // The listener is set again at the end of every call, so a tap is always received, but it
        // acts only once the label reads exactly " Skip ".
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSkipView.getText().equals(" Skip ")) {
                    // Playback position in milliseconds is charged as whole seconds, for example
                    // 3700 gives "3", before playback stops.
                    int currentTime = mVideoview.getCurrentPosition();
                    int percent = currentTime / 1000;
                    mPlayTime = String.format("%d", percent);
                    sendSetChargeUrl("all");
                    mVideoview.stopPlayback();
                    mVideoview.setVisibility(View.GONE);
                    mSkipView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 비디오 전면 과금처리 API
     *
     * @param type
     */
    private void sendSetChargeUrl(String type) {
        setFullSize();

        if (!TextUtils.isEmpty(mCurl)) {
            Map<String, String> params = CommonUtils.getDefaultParams(mContext);
            params.put("ctype", type);
            params.put("chargeSec", mPlayTime);

            FenneraHttpService.get(mContext, mCurl, params).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogPrint.d("ERROR", "error => " + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response == null || !response.isSuccessful() || response.body() == null) {
                        LogPrint.d("ERROR", "error => " + response.message());
                    }
                }
            });
        }
    }


    /**
     * The receiver is registered on attach and unregistered on detach, so each register call has a
     * matching unregister while the dialog is in a window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(scrOnReceiver, screenStateFilter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mContext.unregisterReceiver(scrOnReceiver);
    }

    // 화면 꺼짐/켜짐에 따라 동영상 일시정지/재생
    BroadcastReceiver scrOnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (mVideoview != null && mVideoview.isPlaying()) {
                    mVideoview.pause();
                    mHandler.removeCallbacksAndMessages(mHandler);
                    mSkipView.setText(" Skip ");
                }
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (mVideoview != null && mVideoview.getCurrentPosition() > 0) {
                    mVideoview.start();
                }
            }
        }
    };

    /**
     * Lets the top web view fill its parent; it does nothing before a video layout has been set
     * up.
     */
    private void setFullSize() {
        if (mTopWebView != null) {
            RelativeLayout.LayoutParams weblayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mTopWebView.setLayoutParams(weblayoutParams);
        }
    }

    /**
     * Replaces the listener; calls made before it was set received no callbacks.
     */
    public void setAdListener(iFenneraInterstitialAdCallback callback) {
        mInterstitialAdCallback = callback;
    }

    /**
     * Handles the top web view's browser events. Popup windows open externally with au_id added,
     * custom views are ignored, title and progress go to the hosting Activity, and geolocation
     * requests ask the user.
     */
    private class InterstitialWebChromeClient extends WebChromeClient {
        private View mVideoLoadingView;

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // requestFocusNodeHref fills the message data with the focused link under "url".
                // Failures are printed, and the method still returns true, so no in-app window is
                // ever created.
                Message href = view.getHandler().obtainMessage();
                view.requestFocusNodeHref(href);

                String url = href.getData().getString("url");
                Uri uri = Uri.parse(url);
                if (!url.contains("au_id=")) {
                    if (url.contains("?")) {
                        uri = Uri.parse(url + "&au_id=" + SpManager.getString(mContext, "Key.AUID"));
                    } else {
                        uri = Uri.parse(url + "?au_id=" + SpManager.getString(mContext, "Key.AUID"));
                    }
                }
                intent.setData(uri);
                Utils.getBrowserPackageName(mContext, uri.toString(), false);

            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public View getVideoLoadingProgressView() {
            // The loading view is inflated once and reused for every later request.
            if (mVideoLoadingView == null) {

                mVideoLoadingView = LayoutInflater.from(mContext).inflate(R.layout.video_loading_progress, null);
            }
            return mVideoLoadingView;
        }

        public void onReceivedTitle(WebView view, String title) { // Get page title
            ((Activity) mContext).setTitle(title);
        }

        /**
         * The web view reports progress from 0 to 100, which becomes 0 to 10000 here, so 50
         * becomes 5000.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            // Activities and WebViews measure progress with different scales.
            ((Activity) mContext).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
        }

        /**
         * Every route calls the callback exactly once: OK grants, cancel or back denies, and any
         * failure to show the prompt denies. retain is false, so the answer is not remembered.
         */
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            try {
                new AlertDialog.Builder(mContext)
                        .setTitle(origin)
                        .setMessage("위치 정보 사용을 허용하시겠습니까?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            } catch (Exception e) {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Returns true when the bacon list was downloaded within the last hour. Otherwise it starts a
     * download and returns false. A successful download stores the list and time, then calls
     * loadBaconAd again on the main thread, where the fresh list passes this check.
     */
    private boolean getBaconUrlListData() {
        final long lastDownloadTime = SpManager.getLong(mContext, "Key.BACON_LIST_DOWNLOAD_SAVE_TIME");

        if (System.currentTimeMillis() > lastDownloadTime + (60 * 60 * 1000)) {
            // 해당 아이스 리스트의 url을 다운받는다.
            String iceUrlListApi = Url.DOMAIN_PROTOCOL + "ads.example/servlet/API/ver2.0/JSON/sNo/" + mBarconSiteCode + "/BACON?type=availableUrlList";

            FenneraHttpService.get(mContext, iceUrlListApi, null).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure is only logged. The stored time is left as it was, so the
                    // next call retries the download.
                    LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => " + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        try {
                            LogPrint.d("call API_FENNERA_BACON_URL_LIST");

                            // The response body can be read only once, so it is kept in a local
                            // variable.
                            final String iceUrlList = response.body().string();
                            // An empty body stores nothing and does not call loadBaconAd again, so
                            // no load result is reported.
                            if(!TextUtils.isEmpty(iceUrlList)) {
                                SpManager.setString(mContext, "Key.BACON_URL_LIST_DATA", iceUrlList);
                                SpManager.setLong(mContext, "Key.BACON_LIST_DOWNLOAD_SAVE_TIME", System.currentTimeMillis());

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadBaconAd();
                                    }
                                });
                            }

                        } catch (Exception e) {
                            LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => " + e.toString());
                            if (mInterstitialAdCallback != null) mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                        }

                    } else {
                        LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => " + response.message());
                        if (mInterstitialAdCallback != null) mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                    }
                }
            });
            return false;

        } else {
            return true;
        }
    }
}
