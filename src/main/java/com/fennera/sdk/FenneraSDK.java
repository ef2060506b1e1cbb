/*
 * A lazy, synchronized singleton that holds the application context, so it keeps no activity
 * alive; later calls ignore their context argument.
 */
package com.fennera.sdk;

import android.content.Context;

/**
 * The library's one instance, made on the application context by the first call.
 */
public class FenneraSDK {
    private static FenneraSDK instance;

    private final Context mContext;

    private FenneraSDK(Context context) {
        mContext = context;
    }

    public static synchronized FenneraSDK get(Context context) {
        if (instance == null) {
            instance = new FenneraSDK(context.getApplicationContext());
        }
        return instance;
    }
}
