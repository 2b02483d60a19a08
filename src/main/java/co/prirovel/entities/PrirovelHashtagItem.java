/*
 * Holds one tag from the server's list plus two screen-side fields, a checked flag and a default
 * icon resource, and carries all seven fields through Android parcels. Copies made by clone or
 * cloneHashtag are shallow: the string fields are shared, which does no harm because strings are
 * immutable, while the int and boolean fields are copied, so checking one copy leaves the other
 * unchanged.
 */
package co.prirovel.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A general tag from the server's tag list: key is what the server filters by, value is the text
 * shown. The checked state and the default icon belong to the screen that shows the tag.
 */
public class PrirovelHashtagItem implements Parcelable, Cloneable {

    @SerializedName("id")
    int id;

    @SerializedName("key")
    String key;

    @SerializedName("value")
    String value;

    @SerializedName("count")
    int count;

    @SerializedName("image_url")
    String imageUrl;

    /**
     * Has no SerializedName, so unless JSON supplies it under the field's own name, it starts
     * false and changes only through setChecked.
     */
    boolean isChecked;

    /**
     * An icon resource id set through setDefaultResource; this class has no getter for it, so here
     * it is only stored and parcelled.
     */
    int defaultResource;

    public PrirovelHashtagItem() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected PrirovelHashtagItem(Parcel in) {
        id = in.readInt();
        key = in.readString();
        value = in.readString();
        count = in.readInt();
        imageUrl = in.readString();
        // The flag travels as a byte, written as 1 when checked and 0 otherwise; any non-zero byte
        // reads back as true.
        isChecked = in.readByte() != 0;
        defaultResource = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(key);
        dest.writeString(value);
        dest.writeInt(count);
        dest.writeString(imageUrl);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeInt(defaultResource);
    }

    public static final Parcelable.Creator<PrirovelHashtagItem> CREATOR = new Parcelable.Creator<PrirovelHashtagItem>() {
        @Override
        public PrirovelHashtagItem createFromParcel(Parcel in) {
            return new PrirovelHashtagItem(in);
        }

        @Override
        public PrirovelHashtagItem[] newArray(int size) {
            return new PrirovelHashtagItem[size];
        }
    };

    /**
     * Narrows Object.clone's return type; the call succeeds because the class implements
     * Cloneable.
     */
    @Override
    public PrirovelHashtagItem clone() throws CloneNotSupportedException {
        return (PrirovelHashtagItem) super.clone();
    }

    /**
     * Gives the same shallow copy as clone under a second name.
     */
    public PrirovelHashtagItem cloneHashtag() throws CloneNotSupportedException {
        return clone();
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setDefaultResource(int defaultResource) {
        this.defaultResource = defaultResource;
    }
}
