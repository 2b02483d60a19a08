// Stand-in for Google Play services maps' BitmapDescriptor: names the drawable resource a marker shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /** The drawable resource id given to BitmapDescriptorFactory.fromResource. */
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
