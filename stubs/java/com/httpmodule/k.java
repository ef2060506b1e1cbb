// Stand-in adapter for the renamed HTTP client (k = Call); hands on to OkHttp.
package com.httpmodule;

import java.io.IOException;

public class k {

    private final okhttp3.Call call;

    public k(okhttp3.Call call) {
        this.call = call;
    }

    /** Runs the call asynchronously (okhttp3.Call.enqueue). */
    public void a(final l callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                callback.a(k.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) {
                callback.a(k.this, new ak(response));
            }
        });
    }
}
