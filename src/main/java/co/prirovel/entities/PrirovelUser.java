/*
 * Holds another user's public profile as Gson reads it from snake_case keys, and passes it between
 * components as a Parcelable. Numeric fields start at -1 and strings at the empty string. The
 * parcel constructor and writeToParcel list the seven fields in the same order, which must be kept
 * when fields are added.
 */
package co.prirovel.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a user of Prirovel that is not the CURRENT user.
 */
public class PrirovelUser  implements Parcelable{


    /**
     * uid fills idFacebook and id fills idPrirovel, so the two ids come from different keys and
     * have different types, string and int.
     */
    @SerializedName("uid")
    String idFacebook = "";

    @SerializedName("id")
    int idPrirovel = -1;

    @SerializedName("roomate_profile_text")
    String roommateText = "";

    @SerializedName("mutual_friend_count")
    int mutualFriends = -1;

    @SerializedName("friend_count")
    int friendsCount = -1;

    @SerializedName("username")
    String name = "";

    /**
     * Without an annotation, Gson reads this from a key named gender.
     */
    String gender = "";

    /**
     * Gson builds users through this, so the defaults above hold for keys a reply lacks.
     */
    public PrirovelUser() {
    }

    /**
     * Reads the seven fields in the order writeToParcel writes them: string, int, string, int,
     * int, string, string; reordering either side shifts every later field.
     */
    protected PrirovelUser(Parcel in) {
        idFacebook = in.readString();
        idPrirovel = in.readInt();
        roommateText = in.readString();
        mutualFriends = in.readInt();
        friendsCount = in.readInt();
        name = in.readString();
        gender = in.readString();
    }

    public static final Creator<PrirovelUser> CREATOR = new Creator<PrirovelUser>() {
        @Override
        public PrirovelUser createFromParcel(Parcel in) {
            return new PrirovelUser(in);
        }

        @Override
        public PrirovelUser[] newArray(int size) {
            return new PrirovelUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(idFacebook);
        dest.writeInt(idPrirovel);
        dest.writeString(roommateText);
        dest.writeInt(mutualFriends);
        dest.writeInt(friendsCount);
        dest.writeString(name);
        dest.writeString(gender);
    }


    public int getIdPrirovel() {
        return idPrirovel;
    }

    public void setIdPrirovel(int id) {
        this.idPrirovel = id;
    }

    public String getRoommateText() {
        return roommateText;
    }

    public void setRoommateText(String roommateText) {
        this.roommateText = roommateText;
    }

    public int getMutualFriends() {
        return mutualFriends;
    }

    public void setMutualFriends(int mutualFriends) {
        this.mutualFriends = mutualFriends;
    }

    public int getFriendsCount() {
        return friendsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdFacebook() {
        return idFacebook;
    }

    public void setIdFacebook(String idFacebook) {
        this.idFacebook = idFacebook;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
