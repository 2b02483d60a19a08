/*
 * Callback handing a list of apartments to show on a map.
 */
package co.prirovel.interfaces;

import co.prirovel.entities.Apartment;

import java.util.List;

public interface IListMap {

    void updateMapApartments(List<Apartment> apartments);
}
