package co.prirovel.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A Facebook friend as the Graph API lists one.
 */
public class FBFriend {

    @SerializedName("id")
    String id;

    @SerializedName("name")
    String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
