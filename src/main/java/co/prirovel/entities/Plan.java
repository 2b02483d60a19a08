/*
 * Holds when an apartment's plan expires, as parsed from the date_expires key, and carries that
 * single string between Android components as a parcel.
 */
package co.prirovel.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The paid promotion plan currently on an apartment; dateExpires is an ISO timestamp such as
 * "2016-05-01T10:00:00Z".
 */
public class Plan implements Parcelable {

    @SerializedName("date_expires")
    String dateExpires;

    /**
     * The only constructor shown reads from a parcel, taking back the one string writeToParcel
     * writes, so a null expiry stays null after the round trip.
     */
    protected Plan(Parcel in) {
        dateExpires = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dateExpires);
    }

    public static final Parcelable.Creator<Plan> CREATOR = new Parcelable.Creator<Plan>() {
        @Override
        public Plan createFromParcel(Parcel in) {
            return new Plan(in);
        }

        @Override
        public Plan[] newArray(int size) {
            return new Plan[size];
        }
    };

    /**
     * Returns the text as stored; nothing in this class parses the timestamp.
     */
    public String getDateExpires() {
        return dateExpires;
    }
}
