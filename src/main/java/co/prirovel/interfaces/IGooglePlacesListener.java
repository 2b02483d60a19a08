/*
 * Listener for place results: places with autocomplete choices, and extra details for a single
 * place.
 */
package co.prirovel.interfaces;

import co.prirovel.entities.ChoiceItem;
import co.prirovel.entities.Place;

import java.util.List;

public interface IGooglePlacesListener {

	void onPlacesRetreived(List<Place> places, List<ChoiceItem> autoCompleteChoices);

    void onPlaceExtraInfoReceived(Place place);
}
