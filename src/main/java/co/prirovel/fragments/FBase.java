/*
 * Base support-library fragment that implements the places-listener interface with empty
 * callbacks, so subclasses such as the map fragment inherit handlers that do nothing.
 */
package co.prirovel.fragments;

import android.support.v4.app.Fragment;

import co.prirovel.entities.ChoiceItem;
import co.prirovel.entities.Place;
import co.prirovel.interfaces.IGooglePlacesListener;

import java.util.List;

public class FBase extends Fragment implements IGooglePlacesListener {

    public FBase() {

    }

    @Override
    public void onPlacesRetreived(List<Place> alPlaceFirstPage, List<ChoiceItem> alSingleChoice) {

    }

    @Override
    public void onPlaceExtraInfoReceived(Place place) {

    }

}
