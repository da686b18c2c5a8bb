// Stand-in of the Facebook SDK (sign-in service): initialisation keeps the application context and loads the
// access token kept on the device.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context context;

    public interface InitializeCallback {
        void onInitialized();
    }

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context c) {
        context = c.getApplicationContext();
        AccessToken.load(context);
    }

    public static void sdkInitialize(Context c, InitializeCallback callback) {
        sdkInitialize(c);
        if (callback != null) callback.onInitialized();
    }

    static Context getContext() {
        return context;
    }
}
