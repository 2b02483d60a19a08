/*
 * Holds the publisher's uid, provider and username from the server's JSON and carries them through
 * Android parcels in that same fixed order.
 */
package co.prirovel.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The user who published an apartment, with the same names the server uses for users.
 */
public class Publisher implements Parcelable {

    /**
     * Filled from the JSON key uid, which comes alongside provider; this class does not check
     * which provider the uid belongs to.
     */
    @SerializedName("uid")
    String idFacebook;

    @SerializedName("provider")
    String provider;

    @SerializedName("username")
    String username;

    /**
     * Lets a publisher be built field by field through the setters, and lets a JSON parser build
     * one and fill its fields by their serialized names.
     */
    public Publisher() {
    }

    /**
     * Reads the three strings in writeToParcel's order; a null written there reads back as null.
     */
    protected Publisher(Parcel in) {
        idFacebook = in.readString();
        provider = in.readString();
        username = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idFacebook);
        dest.writeString(provider);
        dest.writeString(username);
    }

    public static final Parcelable.Creator<Publisher> CREATOR = new Parcelable.Creator<Publisher>() {
        @Override
        public Publisher createFromParcel(Parcel in) {
            return new Publisher(in);
        }

        @Override
        public Publisher[] newArray(int size) {
            return new Publisher[size];
        }
    };

    public String getIdFacebook() {
        return idFacebook;
    }

    public void setIdFacebook(String idFacebook) {
        this.idFacebook = idFacebook;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
