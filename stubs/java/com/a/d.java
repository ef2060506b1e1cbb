// Stand-in adapter for the renamed image loader (d = Target); hands on to Picasso.
package com.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface d {

    /** The bitmap was loaded (onBitmapLoaded). */
    void a(Bitmap bitmap, p.d from);

    /** The load failed (onBitmapFailed). */
    void a(Exception e, Drawable errorDrawable);

    /** The load is about to start (onPrepareLoad). */
    void a(Drawable placeHolderDrawable);
}
