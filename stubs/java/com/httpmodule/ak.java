// Stand-in adapter for the renamed HTTP client (ak = Response); hands on to OkHttp.
package com.httpmodule;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ak {

    private final Response response;
    private final al body;

    public ak(Response response) {
        this.response = response;
        ResponseBody raw = response.body();
        this.body = raw == null ? null : new al(raw);
    }

    /** isSuccessful() */
    public boolean d() {
        return response.isSuccessful();
    }

    /** message() */
    public String e() {
        return response.message();
    }

    /** body(), or null when there is none */
    public al h() {
        return body;
    }
}
