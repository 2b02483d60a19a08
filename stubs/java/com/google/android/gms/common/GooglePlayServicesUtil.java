// Stand-in for Google Play services' GooglePlayServicesUtil (see the stand-in GoogleApiAvailability); the other
// static members come from the kept real GooglePlayServicesUtilLight.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil extends GooglePlayServicesUtilLight {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
