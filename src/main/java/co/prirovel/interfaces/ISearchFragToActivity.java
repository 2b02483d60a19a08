/*
 * Callbacks from search form fragments to the hosting activity: hand over a location request with
 * its place or a polygon request for list display, or move to a named city given its coordinates.
 */
package co.prirovel.interfaces;

import co.prirovel.entities.Place;
import co.prirovel.http.requests.RequestSearchByLocation;
import co.prirovel.http.requests.RequestSearchByPolygon;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface ISearchFragToActivity {
    void transferRequestFromSearchFormToActivityAndShowInList(Place place, RequestSearchByLocation request);
    void moveCity(List<LatLng> latLngs, String cityName, String countryName);
    void transferPolygonRequestFromSearchFormToActivityAndShowInList(RequestSearchByPolygon request);
}
