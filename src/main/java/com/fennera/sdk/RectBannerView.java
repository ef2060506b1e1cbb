/*
 * A banner view filled from an ad response. setmMainLayout inflates the layout and must run before
 * updateUI, which reads the first ad of the first client, loads its image with Picasso, makes the
 * whole view open the ad's link in the browser, and reports one view. setBannerUnitId supplies the
 * unit used for that report when the ad names none. A malformed response stops updateUI at the
 * first failure, which is only logged.
 */
package com.fennera.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.fennera.manager.LogPrint;
import com.fennera.manager.Utils;

import org.json.JSONObject;

/**
 * A 300x250 banner of the ad response's first ad.
 */
public class RectBannerView extends RelativeLayout {
    private final Context mContext;
    private String mBannerUnitId;
    private ImageView mImageView;

    public RectBannerView(Context context, String bannerType) {
        super(context);
        mContext = context;
    }

    public RectBannerView setBannerUnitId(String unitId) {
        mBannerUnitId = unitId;
        return this;
    }

    public void setmMainLayout() {
        View.inflate(mContext, R.layout.banner_ad_layout, this);
        // mImageView is null until this runs, and updateUI loads the image into it.
        mImageView = findViewById(R.id.t_img);
    }

    public void updateUI(String response, boolean isInterval) {
        try {
            JSONObject client = new JSONObject(response).getJSONArray("client").getJSONObject(0);
            final JSONObject adObject = client.getJSONArray("data").getJSONObject(0);

            // first image whose extension is jpg, png or gif
            String[] images = {adObject.optString("mimg_300_250"), adObject.optString("img")};
            for (String image : images) {
                // lastIndexOf returns -1 when there's no dot, so the whole string becomes the
                // extension, and an empty url gives "" and is skipped; the match is
                // case-sensitive.
                String extension = image.substring(image.lastIndexOf(".") + 1);
                if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif")) {
                    Picasso.with(mContext).load(image).fit().centerCrop().into(mImageView);
                    break;
                }
            }

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.getBrowserPackageName(mContext, adObject.optString("purl"), false);
                }
            });

            String increaseViewKey = adObject.optString("increaseViewKey");
            if (!TextUtils.isEmpty(increaseViewKey)) {
                // The ad's own "s" wins; an empty one falls back to the banner unit id.
                String s = TextUtils.isEmpty(adObject.optString("s")) ? mBannerUnitId : adObject.optString("s");
                // Reports one view per updateUI call, together with the client's target.
                Utils.sendAdImpression(mContext, "www.adserver.example/servlet/API/ver3.0/JSON/sNo/" + s + "/VIEW", increaseViewKey, client.optString("target"), 1);
            }
        } catch (Exception e) {
            LogPrint.e("RectBannerView updateUI()", e);
        }
    }
}
