// Stand-in for Google Play services maps' Marker: a marker shown on a stand-in GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Collection<? super Marker> shownOn;

    /** Copies the options (later changes to them do not touch this marker) and keeps it in shownOn. */
    public Marker(MarkerOptions options, Collection<? super Marker> shownOn) {
        if (options.getPosition() == null) throw new IllegalArgumentException("no position in MarkerOptions");
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.shownOn = shownOn;
        shownOn.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
