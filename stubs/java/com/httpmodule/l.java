// Stand-in adapter for the renamed HTTP client (l = Callback); hands on to OkHttp.
package com.httpmodule;

import java.io.IOException;

public interface l {

    /** The call failed (onFailure). */
    void a(k call, IOException e);

    /** A response arrived (onResponse). */
    void a(k call, ak response);
}
