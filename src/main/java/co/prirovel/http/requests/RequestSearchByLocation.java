/*
 * Adds a search centre, its address text and a radius on top of the base search filters. It moves
 * these four values through a Parcel right after the base fields, so the parcel constructor and
 * writeToParcel must stay in step.
 */
package co.prirovel.http.requests;

import android.os.Parcel;

/**
 * Search around a point; radius is in kilometres. The parcel carries the base fields first, then
 * lat, lon, address and radius. RequestSearch.CREATOR rebuilds it from a parcel.
 */
public class RequestSearchByLocation extends RequestSearch {

    private double lat, lon, radius;

    private String address;

    public RequestSearchByLocation(double lat, double lon, String address, double radius, String priceMax, String priceMin, String roomsMax, String roomsMin, int roommates, int fromBroker, String sqMin, String sqMax, String floorMin, String floorMax, String enterDate, String page, boolean isAdvanced, String resultType) {
        super(priceMax, priceMin, roomsMax, roomsMin, roommates, fromBroker, sqMin, sqMax, floorMin, floorMax, enterDate, page, isAdvanced, resultType);

        this.lat = lat;
        this.lon = lon;
        this.address = address;
        this.radius = radius;
    }

    /**
     * super(in) must run first so the base fields are consumed before lat. The four reads follow
     * exactly the order of the writes in writeToParcel; swapping any two would put one value into
     * another field, or read the address from the wrong bytes.
     */
    protected RequestSearchByLocation(Parcel in) {
        super(in);
        lat = in.readDouble();
        lon = in.readDouble();
        address = in.readString();
        radius = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields are written first to match the order the parcel constructor reads them
        // back.
        super.writeToParcel(dest, flags);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(address);
        dest.writeDouble(radius);
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getAddress() {
        return address;
    }

    public double getRadius() {
        return radius;
    }
}
