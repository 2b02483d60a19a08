/*
 * App-wide singleton that keeps the most recent device position from fused location updates.
 * initLocationManager builds the request and connects a Google API client once, onConnected
 * registers for updates, and each fix stores lastKnownLocation as a LatLng. Updates start fast and
 * precise, then the first fix relaxes the request and registers it again. pause and resume
 * disconnect and reconnect the client, and reconnecting registers again through onConnected.
 */
package co.prirovel.singletons;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.prirovel.PrirovelApplication;
import co.prirovel.utils.GooglePlayServicesPrirovelUtil;
import co.prirovel.utils.PermissionsUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

public class PrirovelLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * 60000 ms between updates once a first fix has arrived.
     */
    private static final int REGULAR_INTERVAL = 1000 * 60;//1 min
    /**
     * 5000 ms between updates until the first fix.
     */
    private static final int START_INTERVAL = 5000;//5 sec
    private static PrirovelLocationManager instance;
    private GoogleApiClient mGoogleClient;
    LocationRequest mLocationRequest;
    /**
     * Null until the first fix; public, and also settable through its setter.
     */
    public LatLng lastKnownLocation;

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized PrirovelLocationManager getInstance() {
        if (instance == null) {
            instance = new PrirovelLocationManager();
        }
        return instance;
    }


    private PrirovelLocationManager() {
    }

    /**
     * Does nothing unless Play services are available and location permission is granted; once a
     * client is built, later calls are ignored because it is kept. If permission is granted later,
     * calling again builds the client then.
     */
    public void initLocationManager() {
        if (GooglePlayServicesPrirovelUtil.isAvailable() && PermissionsUtil.isLocationPermissionGranted()) {
            if (this.mGoogleClient == null) {
                // Starting control Google API service
                mLocationRequest = LocationRequest.create();
                mLocationRequest.setInterval(START_INTERVAL);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mGoogleClient = new GoogleApiClient.Builder(PrirovelApplication.getAppContext())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                mGoogleClient.connect();
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            // SecurityException is caught in case location permission is not held when updates are
            // requested.
            if (mGoogleClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleClient, mLocationRequest, this);
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Trace: the first fix at high accuracy and 5000 ms sets balanced priority and 60000 ms, then
     * requests again with the same listener, which replaces the earlier request; later fixes find
     * neither start value, so no further request is made. The position is stored after that step.
     */
    @Override
    public void onLocationChanged(Location location) {
        if(location != null) {
            boolean isLocationRequestChanged = false;
            try {
                // After the first fix, switch to a less demanding request
                if (mLocationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    isLocationRequestChanged = true;
                }

                if (mLocationRequest.getInterval() == START_INTERVAL) {
                    mLocationRequest.setInterval(REGULAR_INTERVAL);
                    isLocationRequestChanged = true;
                }

                if (isLocationRequestChanged) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleClient, mLocationRequest, this);
                }

                lastKnownLocation = new LatLng(location.getLatitude(), location.getLongitude());
            } catch (SecurityException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public LatLng getLastKnownLocation() {
        return lastKnownLocation;
    }

    public void setLastKnownLocation(LatLng lastKnownLocation) {
        this.lastKnownLocation = lastKnownLocation;
    }

    /**
     * Only acts while connected and permitted, removing updates before disconnecting.
     * mLocationRequest keeps its relaxed settings, so a later resume does not restart the fast
     * phase.
     */
    public void pause() {
        if (mGoogleClient != null) {
            if (mGoogleClient.isConnected() && PermissionsUtil.isLocationPermissionGranted()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleClient, this);
                mGoogleClient.disconnect();
            }
        }
    }

    /**
     * Reconnecting triggers onConnected, which registers updates again with the current request.
     */
    public void resume() {
        if (mGoogleClient != null) {
            if (!mGoogleClient.isConnected() && PermissionsUtil.isLocationPermissionGranted()) {
                mGoogleClient.connect();
            }
        }
    }
}
