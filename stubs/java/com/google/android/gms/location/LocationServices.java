// Stand-in for Google Play services location's LocationServices: the API a GoogleApiClient adds, and the
// fused location provider, which here hands on to Android's LocationManager.
package com.google.android.gms.location;

public final class LocationServices {
    /** What GoogleApiClient.Builder.addApi takes; FusedLocationApi needs a client built with it. */
    public static final Object API = "LocationServices.API";

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
