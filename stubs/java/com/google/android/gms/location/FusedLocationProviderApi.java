// Stand-in for Google Play services location's fused location provider: it hands each request on to Android's
// LocationManager (GPS and network providers for high accuracy, network otherwise) with the request's
// interval, on the caller's looper, so a Robolectric test can feed fixes through ShadowLocationManager.
// As with the real provider, the client must be connected, and fixes stop once it disconnects.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, Forward> requests = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** A second request with the same listener replaces the first. Throws SecurityException without permission. */
    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        checkClient(client);
        Forward old = requests.get(listener);
        if (old != null) drop(old);
        Forward forward = new Forward(client, listener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            forward.manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, forward, looper);
        }
        forward.manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0, forward, looper);
        requests.put(listener, forward);
    }

    /** Removes what was requested with this very listener; any other listener removes nothing. */
    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkClient(client);
        Forward forward = requests.get(listener);
        if (forward != null) drop(forward);
    }

    private synchronized void drop(Forward forward) {
        forward.manager.removeUpdates(forward);
        requests.remove(forward.listener, forward);
    }

    private static void checkClient(GoogleApiClient client) {
        if (!client.hasApi(LocationServices.API)) {
            throw new IllegalArgumentException("GoogleApiClient is not configured to use LocationServices.API");
        }
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    private final class Forward implements android.location.LocationListener {
        final GoogleApiClient client;
        final LocationListener listener;
        final LocationManager manager;

        Forward(GoogleApiClient client, LocationListener listener) {
            this.client = client;
            this.listener = listener;
            this.manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (client.isConnected()) listener.onLocationChanged(location);
            else drop(this);
        }
    }
}
