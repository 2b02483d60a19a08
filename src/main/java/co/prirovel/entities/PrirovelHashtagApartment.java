/*
 * Holds a tag's id, name and count, filled from JSON or through the constructors, and carries them
 * between Android components as a parcel in a fixed order: id, then name, then count.
 */
package co.prirovel.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A tag as attached to an apartment or a saved search. Its id is the id of the general tag
 * (PrirovelHashtagItem) it stands for.
 */
public class PrirovelHashtagApartment implements Parcelable {

    @SerializedName("id")
    int id;

    @SerializedName("name")
    String name;

    @SerializedName("count")
    int count;

    /**
     * With no arguments, id and count start at 0 and name at null until the setters or a JSON
     * parser fill them.
     */
    public PrirovelHashtagApartment() {
    }

    public PrirovelHashtagApartment(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    /**
     * Must read in writeToParcel's order; swapping any pair on one side alone would misread every
     * later value.
     */
    protected PrirovelHashtagApartment(Parcel in) {
        id = in.readInt();
        name = in.readString();
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(count);
    }

    public static final Parcelable.Creator<PrirovelHashtagApartment> CREATOR = new Parcelable.Creator<PrirovelHashtagApartment>() {
        @Override
        public PrirovelHashtagApartment createFromParcel(Parcel in) {
            return new PrirovelHashtagApartment(in);
        }

        @Override
        public PrirovelHashtagApartment[] newArray(int size) {
            return new PrirovelHashtagApartment[size];
        }
    };

    /**
     * The id matches the general tag's id, so it can be used to look up that tag.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
