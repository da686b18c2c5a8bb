// Stand-in of the Facebook SDK (sign-in service): app-event logging, which sends nothing here.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
