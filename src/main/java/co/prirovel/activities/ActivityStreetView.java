/*
 * Reads the parcelled apartment in onCreate and titles the toolbar with its location name. It then
 * asks the panorama fragment declared in the layout for its panorama asynchronously, with this
 * activity as the callback. When the panorama is ready, the callback moves it to the apartment's
 * coordinates. The up arrow finishes the screen.
 */
package co.prirovel.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.entities.Apartment;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Shows the street view panorama at the location of the "apartment" extra.
 */
public class ActivityStreetView extends ActivityBase implements OnStreetViewPanoramaReadyCallback {

    /**
     * This is a field, not a local, because the panorama callback arrives after onCreate has
     * returned and still needs the location.
     */
    Apartment apartment;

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
        setContentView(R.layout.a_street_view);
        // The field is set before getStreetViewPanoramaAsync is called, so it is already filled
        // when onStreetViewPanoramaReady reads it.
        apartment = getIntent().getParcelableExtra("apartment");

        setupToolbar();
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);
        tvTitle.setText(apartment.getLocation().getName());

        // The fragment is found by its layout id rather than added in a transaction. The cast
        // holds only while a SupportStreetViewPanoramaFragment is declared under R.id.street_view.
        SupportStreetViewPanoramaFragment panoramaFragment = (SupportStreetViewPanoramaFragment) getSupportFragmentManager().findFragmentById(R.id.street_view);
        panoramaFragment.getStreetViewPanoramaAsync(this);
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        // The location keeps its coordinates as strings.
        panorama.setPosition(new LatLng(Double.parseDouble(apartment.getLocation().getLat()), Double.parseDouble(apartment.getLocation().getLon())));
    }
}
