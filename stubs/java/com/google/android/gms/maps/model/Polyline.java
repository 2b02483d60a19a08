// Stand-in for Google Play services maps' Polyline: a line shown on a stand-in GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final Collection<? super Polyline> shownOn;

    public Polyline(PolylineOptions options, Collection<? super Polyline> shownOn) {
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.shownOn = shownOn;
        shownOn.add(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
