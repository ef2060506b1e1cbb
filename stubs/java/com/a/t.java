// Stand-in adapter for the renamed image loader (t = RequestCreator); hands on to Picasso.
package com.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.HashSet;
import java.util.Set;

public class t {

    // Picasso 2.5.2 holds Targets only weakly; pending adapters are kept here until they finish.
    private static final Set<TargetAdapter> PENDING = new HashSet<TargetAdapter>();

    private final RequestCreator creator;

    t(RequestCreator creator) {
        this.creator = creator;
    }

    /** fit() */
    public t a() {
        creator.fit();
        return this;
    }

    /** centerInside() */
    public t d() {
        creator.centerInside();
        return this;
    }

    /** centerCrop() */
    public t e() {
        creator.centerCrop();
        return this;
    }

    /** noFade() */
    public t f() {
        creator.noFade();
        return this;
    }

    /** resize(width, height) */
    public t a(int width, int height) {
        creator.resize(width, height);
        return this;
    }

    /** transform(transformation) */
    public t a(final aa transformation) {
        creator.transform(new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                return transformation.a(source);
            }

            @Override
            public String key() {
                return transformation.a();
            }
        });
        return this;
    }

    /** into(Target) */
    public void a(d target) {
        TargetAdapter adapter = new TargetAdapter(target);
        hold(adapter);
        creator.into(adapter);
    }

    /** into(ImageView) */
    public void a(ImageView imageView) {
        creator.into(imageView);
    }

    /** into(ImageView, Callback) */
    public void a(ImageView imageView, final f callback) {
        creator.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                callback.a();
            }

            @Override
            public void onError() {
                callback.a(new Exception("Image load failed"));
            }
        });
    }

    private static synchronized void hold(TargetAdapter adapter) {
        PENDING.add(adapter);
    }

    private static synchronized void release(TargetAdapter adapter) {
        PENDING.remove(adapter);
    }

    private static final class TargetAdapter implements Target {

        private final d target;

        TargetAdapter(d target) {
            this.target = target;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            release(this);
            target.a(bitmap, p.d.from(from));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            release(this);
            target.a(new Exception("Image load failed"), errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            target.a(placeHolderDrawable);
        }
    }
}
