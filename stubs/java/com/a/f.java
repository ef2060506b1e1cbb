// Stand-in adapter for the renamed image loader (f = Callback); hands on to Picasso.
package com.a;

public interface f {

    /** The image was loaded (onSuccess). */
    void a();

    /** The load failed (onError). */
    void a(Throwable t);
}
