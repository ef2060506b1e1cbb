/*
 * Checks how AdItem turns one ad-server JSON record into display fields. An empty pcode gives a
 * site ad with isAD true, and a non-empty pcode gives a product with a price in won. The first
 * test also writes the ad to a Parcel and reads it back through CREATOR, to show that every
 * displayed field survives the round trip.
 */
package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies a real application Context, which the AdItem constructor takes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdItemTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void siteAdTakesTheFirstUsableImageAndSurvivesAParcel() throws Exception {
        // pcode is empty, so this record is a site ad. The webp image is passed over, so the
        // 720x120 png wins over both it and the plain img.
        AdItem ad = new AdItem(context, "NORMAL", new JSONObject()
                .put("pcode", "").put("pnm", "Site Ad One").put("site_desc1", "").put("desc", "Site ad one")
                .put("mimg_320_50", "http://img.adcdn.example/ad/a_320_50.webp")
                .put("mimg_720_120", "http://img.adcdn.example/ad/a_720_120.png")
                .put("img", "http://img.adcdn.example/ad/a.jpg")
                .put("purl", "http://shop.example/landing?sc=site01").put("increaseViewKey", "vk1"));
        assertTrue(ad.isAD);
        assertEquals("Site Ad One", ad.title);
        assertEquals("Site ad one", ad.desc); // site_desc1 is empty
        assertEquals("http://img.adcdn.example/ad/a_720_120.png", ad.imgUrl); // the webp one is skipped
        assertEquals("http://shop.example/landing?sc=site01", ad.landingUrl);

        Parcel parcel = Parcel.obtain();
        ad.writeToParcel(parcel, 0);
        // Rewinding to position 0 makes createFromParcel read from the start of what was written,
        // not from after it.
        parcel.setDataPosition(0);
        AdItem copy = (AdItem) AdItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(copy.isAD);
        assertEquals(ad.title, copy.title);
        assertEquals(ad.desc, copy.desc);
        assertEquals(ad.imgUrl, copy.imgUrl);
        assertEquals(ad.landingUrl, copy.landingUrl);
        // price and viewKey are compared even though they were not asserted above, so the parcel
        // must carry every field, whatever value it holds.
        assertEquals(ad.price, copy.price);
        assertEquals(ad.viewKey, copy.viewKey);
    }

    @Test
    public void productHasItsDescriptionImageAndPriceInWon() throws Exception {
        AdItem product = new AdItem(context, "NORMAL", new JSONObject()
                .put("pcode", "P100").put("pnm", "Product One").put("site_desc1", "Product one, on sale")
                .put("price", "12345").put("img", "http://img.adcdn.example/ad/p100.jpg")
                .put("purl", "http://shop.example/landing?pcode=P100"));
        assertFalse(product.isAD);
        assertEquals("Product One", product.title);
        assertEquals("Product one, on sale", product.desc);
        // The stored price is the raw digits with 원 appended and no digit grouping, whereas the
        // dialog tests expect 12,345원 on screen.
        assertEquals("12345원", product.price);
        assertEquals("http://img.adcdn.example/ad/p100.jpg", product.imgUrl);
        assertEquals("http://shop.example/landing?pcode=P100", product.landingUrl);
    }

    @Test
    public void anAbsentDescriptionKeyLeavesTheLaterFieldsSet() throws Exception {
        // Neither record has site_desc1, yet the constructor still sets every later field: the
        // site ad falls back to desc, and both records get their landing URL and price.
        AdItem ad = new AdItem(context, "NORMAL", new JSONObject().put("pcode", "").put("pnm", "Site Ad One")
                .put("desc", "Site ad one").put("purl", "http://shop.example/landing?sc=site01"));
        assertEquals("Site ad one", ad.desc);
        assertEquals("http://shop.example/landing?sc=site01", ad.landingUrl);

        AdItem product = new AdItem(context, "NORMAL", new JSONObject().put("pcode", "P100").put("pnm", "Product One")
                .put("price", "12345").put("img", "http://img.adcdn.example/ad/p100.jpg")
                .put("purl", "http://shop.example/landing?pcode=P100"));
        assertEquals("12345원", product.price);
        assertEquals("http://shop.example/landing?pcode=P100", product.landingUrl);
    }
}
