/*
 * Holds one saved hunt location: an id, a preview image string, a PrirovelLocation and a proximity
 * flag, filled by Gson from the snake_case keys in the annotations and passed between Android
 * components as a Parcelable. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together.
 */
package co.prirovel.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ApartmentHuntLocation implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("preview_image")
    private String pic;

    @SerializedName("location")
    private PrirovelLocation location;

    @SerializedName("should_prox_notify")
    private boolean isToBump;


    protected ApartmentHuntLocation(Parcel in) {
        id = in.readInt();
        pic = in.readString();
        // writeValue stores the nested location with a type tag, so readValue needs a class loader
        // that can find PrirovelLocation to rebuild it; a null location comes back as null.
        location = (PrirovelLocation) in.readValue(PrirovelLocation.class.getClassLoader());
        // The flag travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        isToBump = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(pic);
        dest.writeValue(location);
        dest.writeByte((byte) (isToBump ? 1 : 0));
    }

    public static final Parcelable.Creator<ApartmentHuntLocation> CREATOR = new Parcelable.Creator<ApartmentHuntLocation>() {
        @Override
        public ApartmentHuntLocation createFromParcel(Parcel in) {
            return new ApartmentHuntLocation(in);
        }

        @Override
        public ApartmentHuntLocation[] newArray(int size) {
            return new ApartmentHuntLocation[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public PrirovelLocation getLocation() {
        return location;
    }

    public void setLocation(PrirovelLocation location) {
        this.location = location;
    }

    public boolean isToBump() {
        return isToBump;
    }

    public void setToBump(boolean isToBump) {
        this.isToBump = isToBump;
    }
}
