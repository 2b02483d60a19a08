/*
 * Background service that watches the device location and reports to the server when the user
 * comes near an apartment marked for bumping. Each start fetches the hunt list into the shared
 * apartments field, then builds a location request and connects a Google API client. Once
 * connected, fused location updates arrive every five minutes at balanced accuracy. Each update
 * measures the distance to every listed apartment, and each one closer than half a kilometre with
 * its bump flag set is sent to the server, whose reply replaces the list. onDestroy removes the
 * updates, disconnects the client and drops the list.
 */
package co.prirovel.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import co.prirovel.entities.ApartmentHuntLocation;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.singletons.GsonWrapper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PrirovelLocationService extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient mGoogleClient;
    private LocationRequest mLocationRequest;
    /**
     * Sample interval in milliseconds: 1000 * 60 * 5 = 300000.
     */
    private static final long LOCATION_SAMPLE_INTERVAL = 1000 * 60 * 5;//5 mins
    /**
     * Bump radius in kilometres, compared against distances converted from metres.
     */
    private static final double DISTANCE_TO_CHECK_IN_KM = 0.5;
    /**
     * Apartments to watch; filled by server responses, cleared on each start and nulled in
     * onDestroy.
     */
    List<ApartmentHuntLocation> apartments;
    /**
     * Reusable holder for the latest fix, created in onStartCommand before the client connects.
     */
    Location myLocation;

    public PrirovelLocationService() {
        super();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //refresh list of apartments
        if (apartments == null)
            apartments = new ArrayList<>();
        else
            apartments.clear();

        // Getting status
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        // Without Google Play services no location updates can be requested, so the service stops
        // at once and asks not to be recreated.
        if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available

            // The service stops itself; its cleanup runs in onDestroy.
            stopSelf();
            return START_NOT_STICKY;

        } else {
            //get apartments to hunt from server
            PrirovelClientUsage.getLocationServiceApartmentHunt(this, new PrirovelAsyncHttpResponseHandler(this, false, "") {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);

                    // requestCode and data are handler fields read after super.onSuccess; only a
                    // success code leads to parsing the trip array.
                    if(requestCode == PrirovelClient.HTTP_SUCCESS){

                        try {
                            // Each element is re-serialised and parsed with the shared Gson into
                            // an ApartmentHuntLocation; a failing element ends the loop, keeping
                            // those already added.
                            JSONArray ja = data.getJSONArray("trip");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                ApartmentHuntLocation apartment = GsonWrapper.getInstance().fromJson(jo.toString(), ApartmentHuntLocation.class);
                                apartments.add(apartment);
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            });

            // Only its latitude and longitude are updated later, so one object serves every
            // distance check.
            myLocation = new Location("my");

            // Starting control Google API service
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(LOCATION_SAMPLE_INTERVAL);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // A second start replaces the client; the previous one is disconnected first.
            if (mGoogleClient != null)
                mGoogleClient.disconnect();
            // The service passes itself as context, connection callbacks and failure listener;
            // onConnected then registers location updates.
            mGoogleClient = new GoogleApiClient.Builder(this, this, this).addApi(LocationServices.API).build();
            mGoogleClient.connect();
        }

        // If the system kills the service, it is restarted with the last intent redelivered, which
        // repeats the fetch and reconnect above.
        return START_REDELIVER_INTENT;
    }

    private IBinder mBinder = null;

    /**
     * Each bind builds a new LocalBinder around this service and keeps it in mBinder, which
     * onDestroy clears.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Return our binder
        return mBinder = new LocalBinder<PrirovelLocationService>(this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!connectionResult.hasResolution()) {
            Log.i("info", "No resolution is available");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i("info", "Location Client is Connected");
        // Updates go to onLocationChanged using mLocationRequest as built in onStartCommand.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleClient, mLocationRequest, this);
        // isServicesConnected checks Play services availability, not whether this client is
        // connected.
        Log.i("info", "Service Connect status :: " + isServicesConnected());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Not implemented service
    }

    @SuppressLint("NewApi")
    @Override
    public void onLocationChanged(Location location) {
        // Update current location to step
        myLocation.setLatitude(location.getLatitude());
        myLocation.setLongitude(location.getLongitude());

        // The list is null after onDestroy; while a fetch is pending it is empty, so no bumps are
        // sent.
        if (apartments != null) {

            for (ApartmentHuntLocation ap : apartments) {
                Location apartmentLocation = new Location("apartment");

                // Coordinates arrive as strings and must be numeric, since parseDouble throws
                // otherwise.
                apartmentLocation.setLatitude(Double.parseDouble(ap.getLocation().getLat()));
                apartmentLocation.setLongitude(Double.parseDouble(ap.getLocation().getLon()));

                // distanceTo yields metres; dividing by 1000 gives kilometres, e.g. 420 m becomes
                // 0.42, under the 0.5 km limit, and a nearby apartment whose bump flag is false is
                // still skipped.
                float distance = (myLocation.distanceTo(apartmentLocation)) / 1000;

                if (distance < DISTANCE_TO_CHECK_IN_KM && ap.isToBump()) {
                    //bump an apartment that is close now and should be bumped
                    PrirovelClientUsage.setLocationServiceApartmentBumped(String.valueOf(ap.getId()), this, new PrirovelAsyncHttpResponseHandler(this, false, "") {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            // The bump reply carries a fresh trip array, which replaces the
                            // watched list in place so later fixes check the list the server
                            // returned.
                            if (requestCode == PrirovelClient.HTTP_SUCCESS) {
                                try {
                                    //refresh list of apartments
                                    if (apartments == null)
                                        apartments = new ArrayList<>();
                                    else
                                        apartments.clear();

                                    try {
                                        JSONArray ja = data.getJSONArray("trip");
                                        for (int i = 0; i < ja.length(); i++) {
                                            JSONObject jo = ja.getJSONObject(i);
                                            ApartmentHuntLocation apartment = GsonWrapper.getInstance().fromJson(jo.toString(), ApartmentHuntLocation.class);
                                            apartments.add(apartment);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * Returns true only when Google Play services report SUCCESS for this context.
     */
    private boolean isServicesConnected() {
        // Getting status
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode == ConnectionResult.SUCCESS)
            return true;
        else
            return false;
    }

    @Override
    public void onDestroy() {

        Log.i("info", "Service is destroyed");
        // Updates are removed only while connected, but disconnect is attempted whenever a client
        // exists; each step is guarded so one failure does not stop the rest.
        if (mGoogleClient != null) {
            if (mGoogleClient.isConnected()) {
                try {
                    // Removes the updates that onConnected registered for the service itself.
                    LocationServices.FusedLocationApi.removeLocationUpdates(
                            mGoogleClient,
                            this);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            try {
                mGoogleClient.disconnect();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        mBinder = null;
        // Nulling the list makes any later location callback skip the distance loop.
        apartments = null;

        super.onDestroy();
    }
}
