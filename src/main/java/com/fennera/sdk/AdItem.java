/*
 * Builds an ad entry from a JSON object and carries it between Android components as a Parcelable.
 * The constructor picks one of two field mappings by whether "pcode" is empty, then sets
 * landingUrl from "purl". A JSONException from a required key ends construction early and leaves
 * the later fields null. writeToParcel and readFromParcel must keep the same field order, and
 * CREATOR rebuilds instances through the private Parcel constructor.
 */
package com.fennera.sdk;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fennera Ad object
 *
 */
public class AdItem implements Parcelable {
    /**
     * Set true only when the JSON has an empty or missing "pcode".
     */
    public boolean isAD;

    public String imgUrl;

    public String title;
    public String desc;
    public String landingUrl;
    public String price;
    public String viewKey;

    /**
     * The raw Creator's newArray and createFromParcel hand off to the typed createArray and
     * createItem, so reads from a Parcel yield AdItem instances.
     */
    public static final Creator CREATOR = new Creator() {
        public AdItem createItem(Parcel parcel) {
            return new AdItem(parcel);
        }

        public AdItem[] createArray(int size) {
            return new AdItem[size];
        }

        public Object[] newArray(int size) {
            return createArray(size);
        }

        public Object createFromParcel(Parcel parcel) {
            return createItem(parcel);
        }
    };

    private AdItem(Parcel in) {
        readFromParcel(in);
    }

    public AdItem(Context context, String type, JSONObject json) {
        super();
        try {

            if( json.optString("increaseViewKey") != null ){
                this.viewKey = json.optString("increaseViewKey");
            }

            // optString gives an empty string for a missing key, so an absent "pcode" takes the
            // first branch just like an empty one.
            String tempStr = json.optString("pcode");
            if (TextUtils.isEmpty(tempStr)) {
                
                this.isAD = true;
                this.title = json.getString("pnm");

                // An absent description key reads as empty, so the later fields, landingUrl
                // included, are still set.
                if (TextUtils.isEmpty(json.optString("site_desc1"))) {
                    this.desc = json.optString("desc");
                } else {
                    this.desc = json.optString("site_desc1");
                }

                this.title = json.getString("pnm");
                this.price = "";

                // Candidates are in priority order; a missing key becomes an empty string, which
                // never matches an extension below.
                String[] imgs = new String[4];
                imgs[0] = json.optString("mimg_320_50");
                imgs[1] = json.optString("mimg_720_120");
                imgs[2] = json.optString("mimg_728_90");
                imgs[3] = json.optString("img");

                // first image whose extension is jpg, png or gif
                for (int i = 0; i < imgs.length; i++) {
                    // With no dot, lastIndexOf gives -1 and substring(0) returns the whole string.
                    // For "x/ad.png", point is 4 and the extension is "png". Matching is
                    // case-sensitive, and if no candidate matches, imgUrl stays null.
                    int point = imgs[i].lastIndexOf(".");
                    String imgExt = imgs[i].substring(point+1);
                    if (imgExt.equals("jpg") || imgExt.equals("png") || imgExt.equals("gif")) {
                        this.imgUrl =imgs[i];
                        break;
                    }
                }

            } else {

                this.isAD = false;
                // In this branch "price" and "img" are required; if either is missing, the
                // exception also skips setting landingUrl.
                this.title = json.getString("pnm");
                this.desc = json.optString("site_desc1");
                this.price = ""+json.getString("price")+""+ "\uc6d0" +"";
                this.imgUrl = json.getString("img");
            }

            this.landingUrl = json.getString("purl");

        } catch (JSONException err) {
            err.toString();
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(imgUrl);
        parcel.writeString(title);
        parcel.writeString(desc);
        parcel.writeString(landingUrl);
        parcel.writeString(price);
        parcel.writeString(viewKey);
        parcel.writeInt(isAD ? 1 : 0);
    }

    private void readFromParcel(Parcel in) {
        imgUrl = in.readString();
        title = in.readString();
        desc = in.readString();
        landingUrl = in.readString();
        price = in.readString();
        viewKey = in.readString();
        isAD = in.readInt() == 1;
    }
}
