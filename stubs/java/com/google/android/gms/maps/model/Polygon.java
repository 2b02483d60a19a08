// Stand-in for Google Play services maps' Polygon: an area shown on a stand-in GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fixed once made: it has no setters such as the real setPoints or setFillColor.
 */
public final class Polygon {
    private final List<LatLng> points;
    private final int strokeColor;
    private final int fillColor;
    private final Collection<? super Polygon> shownOn;

    public Polygon(PolygonOptions options, Collection<? super Polygon> shownOn) {
        this.points = new ArrayList<>(options.getPoints());
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.shownOn = shownOn;
        shownOn.add(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
