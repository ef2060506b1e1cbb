/*
 * Pins a launcher shortcut from the extras title, linkUrl and logoPath. It downloads the logo with
 * Picasso, builds a shortcut that opens linkUrl with ACTION_VIEW and uses the bitmap as its icon,
 * and asks ShortcutManager to pin it. The layout gives the activity a window while the load runs.
 * The activity finishes from the bitmap callbacks, so it stays open until the download succeeds or
 * fails. ShortcutManager.requestPinShortcut comes from API level 26.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.fennera.manager.LogPrint;

public class ShortcutActivity extends Activity {
    private Target mTarget; // Picasso holds the target it loads into only weakly

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.banner_ad_layout);

        Intent m_intent     = getIntent();
        final String title = m_intent.getStringExtra("title");
        final String linkUrl = m_intent.getStringExtra("linkUrl");
        final String logoPath = m_intent.getStringExtra("logoPath");

        LogPrint.d("addShortCut() 숏컷!!!!!!!!! ShortcutActivity");
        LogPrint.d("addShortCut() title : " + title);
        LogPrint.d("addShortCut() linkUrl : " + linkUrl);
        LogPrint.d("addShortCut() logoPath : " + logoPath);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // The icon is 96 px square, or 150 px when the screen is wider than 720 px. A 1080 px wide
        // screen gets 150.
        int size = 96;
        if(width > 720) {
            size = 150;
        }

        // Assigning the target inside the call keeps a strong reference for as long as the
        // activity lives.
        Picasso.with(this).load(logoPath).resize(size, size).into(mTarget = new Target() {

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed download ends the activity without requesting a shortcut.
                ShortcutActivity.this.finish();
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                if (bitmap != null) {
                    LogPrint.d("sdk26 addShortCut() 숏컷!!!!!!!!! onBitmapLoaded");
                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

                    ShortcutInfo pinShortcutInfo =
                            new ShortcutInfo.Builder(ShortcutActivity.this, logoPath + linkUrl )
                                    .setIcon(Icon.createWithBitmap(bitmap))
                                    .setShortLabel(title)
                                    .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
                                    .build();

                    // With a null callback intent, nothing reports whether the user accepted. The
                    // launcher shows its own confirmation.
                    shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                    ShortcutActivity.this.finish();
                }
            }

        });




    }



}
