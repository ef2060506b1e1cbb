/*
 * A RelativeLayout that requests one native ad for the unit id given to setUnitId and binds it
 * into views the caller supplies through the chained setters. The constructor puts an info button
 * into the caller's container and hides the container until an ad is bound. loadAd calls
 * getAdData. On success that either runs mediation first or goes straight to updateUI on the main
 * thread. updateUI reads the first "client" entry and its first "data" item, loads images with
 * Picasso, sends an impression, makes the container open the landing URL and notifies the
 * listener. Detaching from the window clears pending handler work and empties the container
 * through destroyAd.
 */
package com.fennera.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fennera.manager.AdapterObject;
import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;
import com.fennera.sdk.callback.iFenneraMediationCallback;
import com.fennera.sdk.callback.iFenneraNativeCallback;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdView extends RelativeLayout {
    /**
     * Default type; updateUI restores it if it is null.
     */
    private String  mAdType             = "NATIVE_RECTAGLE";
    private String  mNativeCode;

    private TextView     mTextView;
    private TextView     mDescView;
    private ImageView    mADImageView;
    private ImageView    mLogoImageView;
    /**
     * Cleared after most failure reports so one load reports a failure once. A success report
     * leaves it set.
     */
    private iFenneraNativeCallback mINativeAdCallback = null;

    /**
     * Only whether it is above zero matters: that flag is passed to the data request. Detaching
     * resets it to 0.
     */
    private int mInterval;
    private Context         mContext;
    private ViewGroup       mContainer;
    private Handler         mIntervalHandler;

    private boolean         isImageLoad;

    /**
     * Passed unchanged to the data request; 0 unless assigned elsewhere.
     */
    private int             mImageLimit;
    /**
     * Set from the response's "fenneraInfo" and opened by the info button.
     */
    private String          fenneraInfo;

    private boolean         isRounded;
    private int             mRoundRidius;
    /**
     * Built on the first rounded draw from that canvas size and then reused.
     */
    private Path            path;


    /**
     * A null container throws IllegalArgumentException. This view is not itself added to the
     * container here.
     */
    public NativeAdView(Context context, ViewGroup container) {
        super(context);

        this.mContext    = context;
        this.mContainer  = container;

        if(mContainer != null) {
            RelativeLayout mContainerLayout = new RelativeLayout(mContext);

            ImageView btn_close = new ImageView(context);
            btn_close.setImageDrawable( context.getResources().getDrawable( R.drawable.btn_mobion) );
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // 5 dp margins on top and right, converted to pixels for the screen density.
            params.setMargins(0, Utils.convertDpToPx(mContext, 5), Utils.convertDpToPx(mContext, 5) , 0);
            // -1 is the value RelativeLayout uses for a true rule, so the button sits at the right
            // edge.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
            btn_close.setLayoutParams(params);
            btn_close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Does nothing until an ad has supplied a non-empty fenneraInfo.
                    if(!TextUtils.isEmpty(fenneraInfo)) Utils.getBrowserPackageName(mContext, fenneraInfo, false);

                }

            });

            mContainerLayout.addView(btn_close);

            mContainer.addView(mContainerLayout);
            // INVISIBLE keeps the container's layout space while hidden. updateUI switches it to
            // VISIBLE once an ad is bound.
            mContainer.setVisibility(View.INVISIBLE);

        }
        else
            throw new IllegalArgumentException("nativeAdView container view null");
    }

    /**
     * Each setter returns this for chaining. A view left null is simply skipped during binding.
     */
    public NativeAdView setTitleView(TextView mTextView) {
        this.mTextView = mTextView;
        return this;
    }

    public NativeAdView setDescritionView(TextView mDescView) {
        this.mDescView = mDescView;
        return this;
    }

    public NativeAdView setAdImageView(ImageView mADImageView) {
        this.mADImageView = mADImageView;
        return this;
    }

    public NativeAdView setAdLogoView(ImageView mLogoImageView) {
        this.mLogoImageView = mLogoImageView;
        return this;
    }

    /**
     * Must be non-empty before loadAd. It is also sent as the "s" request parameter.
     */
    public NativeAdView setUnitId(String mNativeCode) {
        this.mNativeCode = mNativeCode;
        return this;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        LogPrint.d("onWindowVisibilityChanged = " + visibility);
        // Only GONE clears the handler. INVISIBLE keeps any pending callbacks.
        if(visibility == android.view.View.GONE && mIntervalHandler != null) mIntervalHandler.removeCallbacksAndMessages(null);

        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        LogPrint.d("hasWindowFocus = " + hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending callbacks are removed before the interval is reset and the container emptied, so
        // nothing reposts after detach.
        if(mIntervalHandler != null) mIntervalHandler.removeCallbacksAndMessages(null);
        mInterval = 0;
        destroyAd();
    }

    public void loadAd() {

        // The SDK check comes before the unit id check, so without an SDK instance the call
        // returns silently even when the unit id is empty.
        if(FenneraSDK.get(mContext) == null) {
            System.out.println("context null");
            return;
        }
        LogPrint.d("NativeAdView onInit !!!!");
        if(TextUtils.isEmpty(mNativeCode)) throw new IllegalArgumentException("nativeAdView empty unitId");
        getAdData();

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping is applied before super draws the children, so the rounded shape also masks
        // them.
        if(isRounded) {
            if(this.path == null) {
                this.path = new Path();
                this.path.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), mRoundRidius, mRoundRidius, Path.Direction.CW);
            }
            canvas.clipPath(this.path);
        }

        super.dispatchDraw(canvas);

    }

    private void getAdData() {
        Map params = CommonUtils.getDefaultParams(mContext);
        params.put("s", mNativeCode);

        // Arguments after the params are the interval flag, the image limit and a fixed false.
        CommonUtils.getFenneraAdData(mContext, mNativeCode, params, (mInterval > 0), mImageLimit, false, new iFenneraCommonAdCallback() {
            @Override
            public void onLoadedFenneraAdData(boolean isSuccess, JSONObject adData, String errorMessage) {

                if(isSuccess) {

                    // The result callback may arrive off the main thread, so all view work is
                    // posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            // A global flag picks the path: mediation resolves the ad first,
                            // otherwise the server data is bound directly.
                            if(Key.isMediation) {
                                new MediationManager(mContext, adData, "BANNER_320x50").LoadMediation(new iFenneraMediationCallback() {

                                    @Override
                                    public void onAdClosed() {

                                    }

                                    @Override
                                    public void onLoadedAdData(String AdData, AdapterObject adapterObject) {
                                        LogPrint.d("onLoadedAdData fennera  : " + AdData);
                                        try {
                                            JSONObject adData = new JSONObject(AdData);
                                            updateUI(adData);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onAdCancel() {

                                    }

                                    @Override
                                    public void onAdAdapter(AdapterObject adapterObject) {
                                        if (mINativeAdCallback != null) {
                                            mINativeAdCallback.onLoadedAdInfo(false, "No fill");
                                            mINativeAdCallback = null;
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToLoad(String message) {
                                        // Removing all views also removes the info button added by
                                        // the constructor.
                                        mContainer.removeAllViews();
                                        if(mINativeAdCallback != null) {
                                            mINativeAdCallback.onLoadedAdInfo(false, "No fill");
                                            mINativeAdCallback = null;
                                        }

                                        if (mINativeAdCallback != null) {
                                            mINativeAdCallback.onLoadedAdInfo(false, "No fill");
                                            mINativeAdCallback = null;
                                        }
                                    }

                                    @Override
                                    public void onAdImpression() {

                                    }

                                    @Override
                                    public void onAdClicked() {

                                    }

                                    @Override
                                    public void onAppFinish() {

                                    }
                                });
                            } else {
                                updateUI(adData);
                            }
                        }
                    });
                } else {
                    // The server's error message is passed through, and the listener is cleared
                    // whether or not it was set.
                    synchronized (this) {
                        if (mINativeAdCallback != null) {
                            mINativeAdCallback.onLoadedAdInfo(false, errorMessage);
                        }
                        mINativeAdCallback = null;
                    }
                }

            }
        });
    }

    /**
     * The listener is notified only from inside the posted runnable, after binding has been
     * scheduled.
     */
    private void updateUI(JSONObject jsonObject) {
        try {
            if(mAdType == null) {
                mAdType = "NATIVE_RECTAGLE";
            }

            JSONObject jsonObj = jsonObject;
            // optInt returns 0 when "length" is missing, so a client entry without it is treated
            // as no fill.
            if(jsonObj.getJSONArray("client").getJSONObject(0).optInt(("length")) == 0){
                destroyAd();
                if (mINativeAdCallback != null)
                {
                    mINativeAdCallback.onLoadedAdInfo(false, "No fill");
                    mINativeAdCallback = null;
                }
            }
            else {

                mContainer.setVisibility(View.VISIBLE);

                JSONObject m_jsonObject = jsonObject.getJSONArray("client").getJSONObject(0);
                fenneraInfo = m_jsonObject.optString("fenneraInfo");


                JSONArray             json_adList   = m_jsonObject.getJSONArray("data");
                String impresssionUrl = m_jsonObject.optString("target");

                // Only the first ad item is used. An empty "data" array throws here and ends in
                // the catch below.
                final JSONObject adObject   = json_adList.getJSONObject(0);
                final String   adPcode      = adObject.optString("pcode");
                // Falls back to the unit id when the item has no "s" value or it is empty. The
                // result is used in the impression path.
                String              adSno       = TextUtils.isEmpty(adObject.optString("s")) ? mNativeCode : adObject.optString("s");
                final String   siteUrl     = adObject.optString("site_url", "");
                String   pcode       = adObject.optString("user_id");
                final String   purl         = adObject.optString("purl", "");
                String   cnm         = adObject.optString("site_name");
                // The "sc" query parameter of the landing URL, stored below only for landing URLs
                // containing "adgubun=AT".
                String apFrequency = CommonUtils.getParameter(purl, "sc");
                String increaseViewKey = adObject.optString("increaseViewKey");
                final String impurl = impresssionUrl;
                String   replacentType = adObject.optString("advrtsReplcCode", "");
                String   cta_text = adObject.optString("cta_text", "");





                // Posting again puts the view work on the main thread whichever thread called
                // updateUI.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {

                        int width = 0;
                        int height = 0;

                        if(purl.contains("adgubun=AT")){
                            if(!TextUtils.isEmpty(apFrequency)) {
                                CommonUtils.setApFrequency(mContext, apFrequency);
                            }
                        }

                        // An empty pcode gets the general layout: ratio-matched image, "pnm"
                        // title, "desc" text. Otherwise the product layout is used: "img" image,
                        // "site_title" title, and "pnm" with a price or call to action.
                        if (TextUtils.isEmpty(adPcode)) {
                            if (mADImageView != null) {
                                float ratio = 0;

                                width = mADImageView.getWidth();
                                height = mADImageView.getHeight();

                                // A view not yet laid out gets a 2:1 guess from its one known
                                // side. Width 300 with height 0 gives height 150 and ratio 2.0.
                                // Height 100 with width 0 gives width 200. Both 0 leaves the
                                // minimum sizes at 0 and ratio 1.0.
                                if (width == 0 || height == 0) {
                                    if (width == 0 && height == 0) {
                                        ratio = 1.0f;
                                    } else if (width > 0) {
                                        height = width / 2;
                                    } else {
                                        width = height * 2;
                                    }

                                    mADImageView.setMinimumWidth(width);
                                    mADImageView.setMinimumHeight(height);
                                    ratio = height == 0 ? 1.0f : (float) width / (float) height;
                                } else {
                                    ratio = (float) width / (float) height;
                                }

                                // Example: ratio 1.0 falls in the 0.7 to 1.1 band and picks the
                                // first square image present.
                                String image_url = getImageUrl(adObject, ratio);

                                // An empty match falls back to the generic "img" field.
                                if (TextUtils.isEmpty(image_url)) {
                                    image_url = adObject.optString("img");
                                }

                                // fit() waits until the view has a size before decoding, and
                                // centerCrop fills it without distortion.
                                Picasso.with(mContext)
                                        .load(image_url)
                                        .fit()
                                        .centerCrop()
                                        .into(mADImageView);

                            }

                            if (mTextView != null) {
                                mTextView.setText(adObject.optString("pnm"));
                            }
                            if (mDescView != null)
                                mDescView.setText(adObject.optString("desc"));

                            if (mLogoImageView != null) {
                                Picasso.with(mContext)
                                        .load(adObject.optString("logo2"))
                                        .fit()
                                        .into(mLogoImageView);
                            }
                        } else {

                            if (mADImageView != null) {
                                String g_adImg = adObject.optString("img");

                                Picasso.with(mContext)
                                        .load(g_adImg)
                                        .fit()
                                        .centerCrop()
                                        .into(mADImageView);
                            }

                            if (mTextView != null)
                                mTextView.setText(adObject.optString("site_title"));
                            if (mDescView != null) {

                                String title = adObject.optString("pnm");

                                // Limiting to two ellipsized lines gives the layout a first line
                                // that the runnable below can measure.
                                mDescView.setMaxLines(2);
                                mDescView.setEllipsize(TextUtils.TruncateAt.END);
                                mDescView.setText(title);
                                // Posted so it runs after the text change has had a chance to lay
                                // out. If there is still no layout, the full "pnm" text is kept.
                                new Handler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        String price = adObject.optString("price");
                                        String longTitle = adObject.optString("pnm");

                                        String reptyp = adObject.optString("advrtsReplcCode", "");
                                        String cta =  adObject.optString("cta_text", "");

                                        if (mDescView.getLayout() != null) {
                                            // Keeps only the text of the first rendered line, so
                                            // the price or call to action takes the second line.
                                            int start = mDescView.getLayout().getLineStart(0);
                                            int end = mDescView.getLayout().getLineEnd(0) ;
                                            longTitle = mDescView.getText().subSequence(start, end).toString();
                                        }


                                        // Replacement code "02" or "2" shows cta_text in red in
                                        // place of the price.
                                        if(TextUtils.equals(reptyp,"02") ||  TextUtils.equals(reptyp,"2")) {
                                            mDescView.setText(Html.fromHtml(longTitle + "<br/>" + "&nbsp;&nbsp; <b><font color='red'>" + cta + "</font></b>"));
                                        } else {

                                            // Example: price "15000" becomes the comma-grouped
                                            // digits plus the currency suffix from resources. An
                                            // empty price leaves the red part empty.
                                            if(!TextUtils.isEmpty(price))price = CommonUtils.getCommaNumeric(price) + mContext.getResources().getString(R.string.fennera_won);  // KRW
                                            mDescView.setText(Html.fromHtml(longTitle + "<br/>" + "&nbsp;&nbsp; <b><font color='red'>" + price + "</font></b>"));
                                        }

                                    }
                                });

                            }

                            if (mLogoImageView != null) {
                                Picasso.with(mContext)
                                        .load(adObject.optString("logo2"))
                                        .fit()
                                        .into(mLogoImageView);
                            }
                        }

                        // 노출 카운트 전송
                        if(!TextUtils.isEmpty(increaseViewKey)){
                            // Sent only when the item carries increaseViewKey, to an ad server
                            // path built from adSno, with the target URL and a count of 1.
                            Utils.sendAdImpression(mContext, "www.ad-server.example/servlet/API/ver3.0/JSON/sNo/" + adSno + "/VIEW", increaseViewKey, impurl, 1);
                        }

                        // The whole container becomes the tap target for the landing URL. Taps on
                        // the info button go to its own listener instead.
                        mContainer.setOnClickListener(new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                LogPrint.d("landing url : " + purl);
                                Utils.getBrowserPackageName(mContext, purl, false);

                            }

                        });
                        // 광고 준비완료
                        if(mINativeAdCallback != null) {
                            // The success report does not clear the listener, so a later load
                            // reports to it again.
                            mINativeAdCallback.onLoadedAdInfo(true, "");
                        }
                    }
                });
            }

        } catch (Exception e) {
            // This catches only errors thrown before the post. Failures inside the posted
            // runnables happen later and do not reach this block. The listener is kept here.
            e.printStackTrace();
            LogPrint.d("ERROR", "error => " + e.toString());
            if (mINativeAdCallback != null)
            {
                mINativeAdCallback.onLoadedAdInfo(false, e.toString());
            }
        }
    }

    /**
     * Posted to the main looper so it can be called from any thread. The container empties on a
     * later loop pass, not during the call.
     */
    public void destroyAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if(mContainer != null) mContainer.removeAllViews();
            }
        });

    }


    /**
     * Takes effect on the next request, where only interval > 0 is passed on.
     */
    public void setInterval(int interval) {
        this.mInterval = interval;
    }

    public void setAdListener(iFenneraNativeCallback callback) {
        mINativeAdCallback = callback;
    }



    /**
     * Checks the ratio against fixed bands, widest first. In every band below the square one, a
     * missing size lets the search drop to the narrower bands. Example: ratio 2.0 tries
     * mimg_640_350, then 300_180, 300_250, 720_1230, 160_600 and 120_600 before "img". Ratios from
     * 0.3 to 0.5 and the square band always return. Below 0.1 only "img" remains.
     */
    private String getImageUrl(JSONObject adObj, float ratio) {

        // 0.7:1 ~ 1.1:1
        if(ratio > 0.7f && ratio < 1.1f) {
            if(isExitImageUrl(adObj.optString("mimg_850_800"))) {
                return adObj.optString("mimg_850_800");
            }
            else if(isExitImageUrl(adObj.optString("mimg_300_300"))) {
                return adObj.optString("mimg_300_300");
            }
            else if(isExitImageUrl(adObj.optString("mimg_250_250"))) {
                return adObj.optString("mimg_250_250");
            }
            else {
                return adObj.optString("img");
            }

        }
        // 9:1
        if(ratio >= 9.0f) {
            if(isExitImageUrl(adObj.optString("mimg_960_100"))) {
                return adObj.optString("mimg_960_100");
            }
        }
        // 8:1
        if(ratio >= 8.0f) {
            if(isExitImageUrl(adObj.optString("mimg_728_90"))) {
                return adObj.optString("mimg_728_90");
            }

        }
        // 6:1
        if(ratio >= 6.0f) {
            if(isExitImageUrl(adObj.optString("mimg_720_120"))) {
                return adObj.optString("mimg_720_120");
            }

        }
        // 4:1
        if(ratio >= 4.0f) {
            if(isExitImageUrl(adObj.optString("mimg_300_65"))) {
                return adObj.optString("mimg_300_65");
            }
        }
        // 3:1
        if(ratio >= 3.0f) {
            if(isExitImageUrl(adObj.optString("mimg_320_100"))) {
                return adObj.optString("mimg_320_100");
            }
        }
        // 1.8:1
        if(ratio >= 1.8f) {
            if(isExitImageUrl(adObj.optString("mimg_640_350"))) {
                return adObj.optString("mimg_640_350");
            }
        }
        // 1.6:1
        if(ratio >= 1.6f) {
            if(isExitImageUrl(adObj.optString("mimg_300_180"))) {
                return adObj.optString("mimg_300_180");
            }
        }
        // 1.2:1
        if(ratio >= 1.2f) {
            if(isExitImageUrl(adObj.optString("mimg_300_250"))) {
                return adObj.optString("mimg_300_250");
            }
        }
        // 0.6:1
        if(ratio >= 0.6f) {

            if(isExitImageUrl(adObj.optString("mimg_720_1230"))) {
                return adObj.optString("mimg_720_1230");
            }
        }
        // 0.5:1 ~ 0.3:1
        if(ratio <= 0.5f && ratio >= 0.3f) {
            if(isExitImageUrl(adObj.optString("mimg_800_1500"))) {
                return adObj.optString("mimg_800_1500");
            }
            else if(isExitImageUrl(adObj.optString("mimg_160_300"))) {
                return adObj.optString("mimg_160_300");
            }
            else if(isExitImageUrl(adObj.optString("mimg_850_800"))) {
                return adObj.optString("mimg_850_800");
            }
            else {
                return adObj.optString("img");
            }
        }
        // 0.26:1
        if(ratio >= 0.26f) {
            if(isExitImageUrl(adObj.optString("mimg_160_600"))) {
                return adObj.optString("mimg_160_600");
            }

        }
        // 0.1:1
        if(ratio >= 0.1f) {
            if(isExitImageUrl(adObj.optString("mimg_120_600"))) {
                return adObj.optString("mimg_120_600");
            }

        }


        return adObj.optString("img");
    }

    /**
     * Accepts only a lowercase jpg, png or gif extension after the last dot. "a.jpg?v=1" yields
     * "jpg?v=1" and is rejected. A URL without a dot is tested as a whole.
     */
    private boolean isExitImageUrl(String url) {
        if(TextUtils.isEmpty(url)) return false;
        // 이미지 파일 확장자
        String fileName = url.substring(url.lastIndexOf(".") + 1);


        if(!fileName.equals("jpg") && !fileName.equals("png") && !fileName.equals("gif") ) {

            return false;
        }

        return true;
    }
}
