// Stand-in adapter for the renamed HTTP client (Callback); hands on to OkHttp.
package com.httpmodule;

import java.io.IOException;

public interface Callback {

    void onResponse(Call call, Response response);

    void onFailure(Call call, IOException e);
}
