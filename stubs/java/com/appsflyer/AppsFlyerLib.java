// Stand-in for AppsFlyer's attribution SDK, old static API (no served version has it): an ad-attribution
// service is not rebuilt here. Nothing is sent; each call is logged.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "event " + eventName + " " + eventValues);
    }

    public static void onActivityResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onActivityPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void setUserEmails(AppsFlyerProperties.EmailsCryptType cryptType, String... emails) {
        Log.d(TAG, emails.length + " user email(s), to be sent as " + cryptType);
    }
}
