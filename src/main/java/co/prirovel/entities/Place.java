package co.prirovel.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place picked by the user: a Places autocomplete prediction (description and reference),
 * whose coordinates arrive later from the Places details reply, or a place whose coordinates are
 * known at once. Coordinates are kept as text.
 */
public class Place implements Parcelable {

    String description;
    String reference;
    String lat;
    String lon;

    public Place(String description, String lat, String lon) {
        this.description = description;
        this.lat = lat;
        this.lon = lon;
    }

    public Place(PrirovelLocation location) {
        this(location.getName(), location.getLat(), location.getLon());
    }

    /**
     * From one item of the autocomplete "predictions" array.
     */
    public Place(JSONObject prediction) throws JSONException {
        this.description = prediction.getString("description");
        this.reference = prediction.getString("reference");
    }

    /**
     * Takes the coordinates from a Places details reply, at result.geometry.location.
     */
    public void init(JSONObject details) throws JSONException {
        JSONObject location = details.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
        this.lat = String.valueOf(location.getDouble("lat"));
        this.lon = String.valueOf(location.getDouble("lng"));
    }

    protected Place(Parcel in) {
        description = in.readString();
        reference = in.readString();
        lat = in.readString();
        lon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(reference);
        dest.writeString(lat);
        dest.writeString(lon);
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public String getReference() {
        return reference;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
