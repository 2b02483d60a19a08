package co.prirovel.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A search the user ran, as the server keeps it: id is used to delete it and to filter it by
 * tags, uid to run it again.
 */
public class Search implements Parcelable {

    @SerializedName("id")
    int id;

    @SerializedName("uid")
    String uid;

    @SerializedName("description")
    String desc;

    @SerializedName("location")
    PrirovelLocation location;

    @SerializedName("tags")
    List<PrirovelHashtagApartment> tags = new ArrayList<PrirovelHashtagApartment>();

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected Search(Parcel in) {
        id = in.readInt();
        uid = in.readString();
        desc = in.readString();
        location = (PrirovelLocation) in.readValue(PrirovelLocation.class.getClassLoader());
        tags = new ArrayList<PrirovelHashtagApartment>();
        in.readList(tags, PrirovelHashtagApartment.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeString(desc);
        dest.writeValue(location);
        dest.writeList(getTags());
    }

    public static final Parcelable.Creator<Search> CREATOR = new Parcelable.Creator<Search>() {
        @Override
        public Search createFromParcel(Parcel in) {
            return new Search(in);
        }

        @Override
        public Search[] newArray(int size) {
            return new Search[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getDesc() {
        return desc;
    }

    public PrirovelLocation getLocation() {
        return location;
    }

    /**
     * Never null: a search stored without tags, or with a JSON null, gives an empty list.
     */
    public List<PrirovelHashtagApartment> getTags() {
        if (tags == null) {
            tags = new ArrayList<PrirovelHashtagApartment>();
        }
        return tags;
    }

    public void setTags(List<PrirovelHashtagApartment> tags) {
        this.tags = tags;
    }
}
