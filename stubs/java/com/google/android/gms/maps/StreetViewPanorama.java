// Stand-in for Google Play services maps' StreetViewPanorama: shows nothing, keeps the position it is set to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public final class StreetViewPanorama {
    private LatLng position;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /** Null until a position is set, like the real panorama before it finds one. */
    public StreetViewPanoramaLocation getLocation() {
        return position == null ? null : new StreetViewPanoramaLocation(position);
    }
}
