// Stand-in of the ooVoo video-conference SDK (not served here): its logger, handing on to android.util.Log.
package com.oovoo.sdk.api;

import android.util.Log;

public class LogSdk {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
