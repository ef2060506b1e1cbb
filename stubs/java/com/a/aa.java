// Stand-in adapter for the renamed image loader (aa = Transformation); hands on to Picasso.
package com.a;

import android.graphics.Bitmap;

public interface aa {

    /** Transforms the source bitmap (transform). */
    Bitmap a(Bitmap source);

    /** Cache key of this transformation (key). */
    String a();
}
