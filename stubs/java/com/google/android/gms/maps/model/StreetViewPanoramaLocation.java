// Stand-in for Google Play services maps' StreetViewPanoramaLocation: where a stand-in panorama stands.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLocation {
    public final LatLng position;

    public StreetViewPanoramaLocation(LatLng position) {
        this.position = position;
    }
}
