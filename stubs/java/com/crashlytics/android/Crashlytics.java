// Stand-in for Crashlytics (not served): a crash-reporting service is not rebuilt here; a logged exception goes
// to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
