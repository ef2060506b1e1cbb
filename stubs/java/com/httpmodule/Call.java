// Stand-in adapter for the renamed HTTP client (Call); hands on to OkHttp.
package com.httpmodule;

import java.io.IOException;

public class Call {

    private final okhttp3.Call call;

    public Call(okhttp3.Call call) {
        this.call = call;
    }

    /** Runs the call asynchronously (okhttp3.Call.enqueue). */
    public void enqueue(final Callback cb) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                cb.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call c, okhttp3.Response response) {
                cb.onResponse(Call.this, new Response(response));
            }
        });
    }
}
