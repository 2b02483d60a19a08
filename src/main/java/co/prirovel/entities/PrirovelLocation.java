/*
 * Holds a location with latitude and longitude kept as strings, a name, id, timestamps and country
 * code, mapped by Gson and passed between components as a Parcelable. setupDistance measures the
 * distance in kilometres from the user to this point and stores it in distanceFromUser, which
 * getDistance and getDistanceFromUser both return. The value stays 0 until setupDistance, its
 * setter or a parcel sets it.
 */
package co.prirovel.entities;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import co.prirovel.singletons.PrirovelLocationManager;

import com.google.gson.annotations.SerializedName;

/**
 * Represents location that can be saved for an apartment in Prirovel's server.
 */
public class PrirovelLocation implements Parcelable {


    public PrirovelLocation(){

    }
    /**
     * Kept as text and parsed only when a distance is computed; lat, name and id use their field
     * names as JSON keys, while lon comes from lng.
     */
    String lat;
    @SerializedName("lng")
    String lon;
    String name;
    int id;

    @SerializedName("created_at")
    String dateCreated;

    @SerializedName("updated_at")
    String dateUpdated;

    @SerializedName("country_code")
    String countryCode;
    float distanceFromUser;

    /**
     * Uses the last known location from PrirovelLocationManager as the user's position, else the
     * given place's coordinates; with neither, the distance is set to 0 and nothing else is read.
     * distanceTo returns metres, so dividing by 1000 gives kilometres: 2500 m becomes 2.5. A null
     * or non-numeric lat, lon or place coordinate makes the parse throw, and nothing here catches
     * it.
     */
    public void setupDistance(Place place){
        Location myLocation = new Location("my");
        //if we have a gps, set it as the user's loc
        if (PrirovelLocationManager.getInstance().getLastKnownLocation() != null) {
            myLocation.setLatitude(PrirovelLocationManager.getInstance().getLastKnownLocation().latitude);
            myLocation.setLongitude(PrirovelLocationManager.getInstance().getLastKnownLocation().longitude);
        }
        else {
            //no gps and no place to fall back to
            if (place == null) {
                distanceFromUser = 0;
                return;
            }
            myLocation.setLatitude(Double.parseDouble(place.getLat()));
            myLocation.setLongitude(Double.parseDouble(place.getLon()));
        }
        // The provider string is only a label; it plays no part in the distanceTo result.
        Location apartmentLocation = new Location("");
        apartmentLocation.setLatitude(Double.valueOf(lat));
        apartmentLocation.setLongitude(Double.valueOf(lon));

        distanceFromUser = (myLocation.distanceTo(apartmentLocation))/1000;
    }

    public float getDistance(){
        return distanceFromUser;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public float getDistanceFromUser() {
        return distanceFromUser;
    }

    public void setDistanceFromUser(float distanceFromUser) {
        this.distanceFromUser = distanceFromUser;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Reads in the order writeToParcel writes: lat, lon, name, id, both dates, distance, then
     * countryCode; distance comes before countryCode on both sides, and the two methods must
     * change together.
     */
    protected PrirovelLocation(Parcel in) {
        lat = in.readString();
        lon = in.readString();
        name = in.readString();
        id = in.readInt();
        dateCreated = in.readString();
        dateUpdated = in.readString();
        distanceFromUser = in.readFloat();
        countryCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lat);
        dest.writeString(lon);
        dest.writeString(name);
        dest.writeInt(id);
        dest.writeString(dateCreated);
        dest.writeString(dateUpdated);
        dest.writeFloat(distanceFromUser);
        dest.writeString(countryCode);
    }

    public static final Parcelable.Creator<PrirovelLocation> CREATOR = new Parcelable.Creator<PrirovelLocation>() {
        @Override
        public PrirovelLocation createFromParcel(Parcel in) {
            return new PrirovelLocation(in);
        }

        @Override
        public PrirovelLocation[] newArray(int size) {
            return new PrirovelLocation[size];
        }
    };

}
