// Stand-in of the Crashlytics crash-reporting kit: keeps nothing and sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
