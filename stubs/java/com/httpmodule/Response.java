// Stand-in adapter for the renamed HTTP client (Response); hands on to OkHttp.
package com.httpmodule;

import okhttp3.ResponseBody;

public class Response {

    private final okhttp3.Response response;

    public Response(okhttp3.Response response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public ResponseBody body() {
        return response.body();
    }
}
