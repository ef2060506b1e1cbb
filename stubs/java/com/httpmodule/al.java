// Stand-in adapter for the renamed HTTP client (al = ResponseBody); hands on to OkHttp.
package com.httpmodule;

import java.io.IOException;

import okhttp3.ResponseBody;

public class al {

    private final ResponseBody body;

    public al(ResponseBody body) {
        this.body = body;
    }

    /** The body as text (string()). */
    public String d() throws IOException {
        return body.string();
    }
}
