// Stand-in adapter for the renamed image loader; hands on to Picasso.
package com.imageloader;

import android.content.Context;

import com.a.p;
import com.squareup.picasso.Picasso;

public class ImageLoader {

    private ImageLoader() {
    }

    /** The same Picasso instance that p.a(context) wraps. */
    public static Picasso with(Context context) {
        return p.a(context).picasso();
    }
}
