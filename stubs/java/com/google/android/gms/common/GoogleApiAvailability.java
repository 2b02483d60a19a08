// Stand-in for Google Play services' GoogleApiAvailability (the real one, from play-services-base, finds no Play
// services under Robolectric): Play services count as present. The rest comes from the kept real
// GoogleApiAvailabilityLight; the real class's dialog and notification members are left out, as only the real
// GoogleApi connection machinery, which nothing here runs, calls them.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    @Override
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
