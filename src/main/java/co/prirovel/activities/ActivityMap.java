/*
 * Shows one apartment, passed in the "apartment" extra, on a Google map. onCreate sets the toolbar
 * title to the location name and requests the map asynchronously. onMapReady first centres the map
 * on the device's last known location at zoom 14. Then, when the apartment has coordinates, it
 * adds a marker there and animates to zoom 15.
 */
package co.prirovel.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.entities.Apartment;
import co.prirovel.singletons.PrirovelLocationManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ActivityMap extends ActivityBase implements OnMapReadyCallback {
    GoogleMap gm;
    boolean isMap;

    Apartment apartment;

    private StreetViewPanorama mSvp;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_map);
        // Must be present, because both the title and the map callback read its location without a
        // null check.
        apartment = getIntent().getParcelableExtra("apartment");

        setupToolbar();
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTitle.setText(apartment.getLocation().getName());

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, once the fragment's map is available.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gm = googleMap;
        gm.getUiSettings().setZoomControlsEnabled(false);

        try {
            // Any exception from this move is printed, and the map then keeps its default view.
            gm.moveCamera(CameraUpdateFactory.newLatLngZoom(PrirovelLocationManager.getInstance().getLastKnownLocation(), 14));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        gm.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Use default InfoWindow frame
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            // Use default InfoWindow contents
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        gm.getUiSettings().setCompassEnabled(true);
        // This later call wins, so the zoom controls end up enabled.
        gm.getUiSettings().setZoomControlsEnabled(true);

        // Lat and lon are strings. Both must be non-null, non-empty and parse as decimals for the
        // marker to be placed; otherwise only the last-known-location view remains.
        if (apartment.getLocation().getLat() != null && !apartment.getLocation().getLat().equals("") &&
                apartment.getLocation().getLon() != null && !apartment.getLocation().getLon().equals("")) {
            LatLng latLng = new LatLng(Double.parseDouble(apartment.getLocation().getLat()), Double.parseDouble(apartment.getLocation().getLon()));
            gm.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            MarkerOptions mo = new MarkerOptions();
            mo.position(latLng);
            gm.addMarker(mo);
            // Animating to zoom 15 overrides the earlier camera position, so the apartment ends up
            // centred.
            gm.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }
}
