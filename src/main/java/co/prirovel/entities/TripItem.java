/*
 * Carries one hunt entry: the apartment id, block, apartment and floor numbers, the user's comment
 * and when the entry was created. It is filled from JSON or from a parcel, and after that only the
 * comment can be changed through this class.
 */
package co.prirovel.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An apartment's entry in the user's hunt (trip): where the user noted it and the user's own
 * comment. Parsed by Gson from "trip_item" and carried inside a parcelled Apartment.
 */
public class TripItem implements Parcelable {

    @SerializedName("apartment_id")
    int apartmentId;

    /**
     * The numbers are plain ints, so a missing or null JSON value leaves 0, which cannot be told
     * apart from a real 0.
     */
    @SerializedName("block_number")
    int blockNumber;

    @SerializedName("apartment_number")
    int apartmentNumber;

    @SerializedName("floor")
    int floor;

    @SerializedName("comment")
    String comment;

    /**
     * Kept as the server's text; nothing here parses it.
     */
    @SerializedName("created_at")
    String createdAt;

    public TripItem() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected TripItem(Parcel in) {
        // Four ints and then two strings, the same order writeToParcel uses; changing one side
        // alone would misread every later field.
        apartmentId = in.readInt();
        blockNumber = in.readInt();
        apartmentNumber = in.readInt();
        floor = in.readInt();
        comment = in.readString();
        createdAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(apartmentId);
        dest.writeInt(blockNumber);
        dest.writeInt(apartmentNumber);
        dest.writeInt(floor);
        dest.writeString(comment);
        dest.writeString(createdAt);
    }

    public static final Parcelable.Creator<TripItem> CREATOR = new Parcelable.Creator<TripItem>() {
        @Override
        public TripItem createFromParcel(Parcel in) {
            return new TripItem(in);
        }

        @Override
        public TripItem[] newArray(int size) {
            return new TripItem[size];
        }
    };

    public int getApartmentId() {
        return apartmentId;
    }

    public int getBlockNumber() {
        return blockNumber;
    }

    public int getApartmentNumber() {
        return apartmentNumber;
    }

    public int getFloor() {
        return floor;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Only sets the field on this object; nothing in this class sends the change anywhere.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
