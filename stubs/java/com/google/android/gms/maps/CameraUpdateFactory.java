// Stand-in for Google Play services maps' CameraUpdateFactory (the factories the app calls).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Throws on a null point, as the real factory does (callers catch it when no location is known yet). */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        if (latLng == null) throw new NullPointerException("latLng must not be null");
        return new CameraUpdate(latLng, zoom, null, 0);
    }

    /** Centres the bounds and zooms so that they fit the map's size less padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        if (bounds == null) throw new NullPointerException("bounds must not be null");
        return new CameraUpdate(null, Float.NaN, bounds, padding);
    }
}
