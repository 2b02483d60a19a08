/*
 * Holds price, room and radius bounds that Gson fills, radius from a key of that name; there are
 * no setters, and a key absent from the JSON leaves its field 0.
 */
package co.prirovel.entities;

import com.google.gson.annotations.SerializedName;

public class RangeValues {

    @SerializedName("min_price")
    int minPrice;

    @SerializedName("max_price")
    int maxPrice;

    @SerializedName("min_rooms")
    int minRooms;

    @SerializedName("max_rooms")
    int maxRooms;


     int radius;

    public int getMinPrice() {
        return minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public int getMinRooms() {
        return minRooms;
    }

    public int getMaxRooms() {
        return maxRooms;
    }

    public int getRadius() {
        return radius;
    }
}
