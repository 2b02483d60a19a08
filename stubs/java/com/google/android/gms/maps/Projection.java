// Stand-in for Google Play services maps' Projection: a plain linear mapping between screen pixels of the map
// view and degrees, centred on the camera target (256 dp for 360 degrees at zoom 0, doubling per zoom level;
// no Mercator stretch). A snapshot of the camera at the time GoogleMap.getProjection was called.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final LatLng target;
    private final double degreesPerPixel;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, float density, int width, int height) {
        this.target = target;
        this.degreesPerPixel = degreesPerPixel(zoom, density);
        this.width = width;
        this.height = height;
    }

    static double degreesPerPixel(float zoom, float density) {
        return 360.0 / (256.0 * density * Math.pow(2, zoom));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - height / 2.0) * degreesPerPixel,
                target.longitude + (point.x - width / 2.0) * degreesPerPixel);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(width / 2.0 + (location.longitude - target.longitude) / degreesPerPixel),
                (int) Math.round(height / 2.0 - (location.latitude - target.latitude) / degreesPerPixel));
    }
}
