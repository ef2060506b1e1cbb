// Stand-in adapter for the renamed image loader (p = Picasso); hands on to Picasso.
package com.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;

public class p {

    private static p instance;
    private static Context instanceContext;

    private final Picasso picasso;

    p(Picasso picasso) {
        this.picasso = picasso;
    }

    /** One shared instance per application context; rebuilt when the application context changes. */
    public static synchronized p a(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instanceContext != appContext) {
            instance = new p(new Picasso.Builder(appContext).build());
            instanceContext = appContext;
        }
        return instance;
    }

    /** The wrapped Picasso instance. */
    public Picasso picasso() {
        return picasso;
    }

    /** Starts a request for a path or URL (Picasso.load(String)). */
    public t a(String path) {
        return new t(picasso.load(path));
    }

    /** Starts a request for a drawable resource (Picasso.load(int)). */
    public t a(int resourceId) {
        return new t(picasso.load(resourceId));
    }

    /** Builder (Picasso.Builder). */
    public static class a {

        private final Picasso.Builder builder;

        public a(Context context) {
            builder = new Picasso.Builder(context);
        }

        /** Sets the default bitmap config (defaultBitmapConfig). */
        public a a(Bitmap.Config config) {
            builder.defaultBitmapConfig(config);
            return this;
        }

        /** Builds a new, separate instance. */
        public p a() {
            return new p(builder.build());
        }
    }

    /** Where a bitmap came from (Picasso.LoadedFrom). */
    public enum d {
        MEMORY, DISK, NETWORK;

        static d from(Picasso.LoadedFrom from) {
            switch (from) {
                case MEMORY:
                    return MEMORY;
                case DISK:
                    return DISK;
                default:
                    return NETWORK;
            }
        }
    }
}
