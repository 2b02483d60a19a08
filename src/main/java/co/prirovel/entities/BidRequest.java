package co.prirovel.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One of the user's movers quote requests: the text shown in the list and the path of its page,
 * relative to the server's base URL.
 */
public class BidRequest implements Parcelable {

    @SerializedName("display_text")
    String displayText;

    @SerializedName("url")
    String url;

    protected BidRequest(Parcel in) {
        displayText = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayText);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<BidRequest> CREATOR = new Parcelable.Creator<BidRequest>() {
        @Override
        public BidRequest createFromParcel(Parcel in) {
            return new BidRequest(in);
        }

        @Override
        public BidRequest[] newArray(int size) {
            return new BidRequest[size];
        }
    };

    public String getDisplayText() {
        return displayText;
    }

    public String getUrl() {
        return url;
    }
}
