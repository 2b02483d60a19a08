/*
 * Adds a city and a polygon string to the base search filters. Its parcel form is the base fields
 * followed by city and then the polygon, and its own CREATOR rebuilds this subclass.
 */
package co.prirovel.http.requests;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestSearchByPolygon extends RequestSearch implements Parcelable {

    private String encodedPolygon,city;

    /**
     * City and polygon come first; the remaining arguments follow the base constructor's order.
     */
    public RequestSearchByPolygon(String city,String polygon,String priceMax,String priceMin,String roomsMax,String roomsMin,int roommates,int fromBroker,String sqMin,String sqMax,String floorMin,String floorMax,String enterDate,String page,boolean isAdvanced,String resultType) {

        super(priceMax,priceMin,roomsMax,roomsMin,roommates,fromBroker,sqMin,sqMax,floorMin,floorMax,enterDate,page,isAdvanced,resultType);

        this.city = city;
        this.encodedPolygon = polygon;
    }

    protected RequestSearchByPolygon(Parcel in) {
        // super(in) first consumes every base field, so city and polygon are read after it, in the
        // order they are written.
        super(in);
        city = in.readString();
        encodedPolygon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(city);
        dest.writeString(encodedPolygon);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<RequestSearchByPolygon> CREATOR = new Parcelable.Creator<RequestSearchByPolygon>() {
        @Override
        public RequestSearchByPolygon createFromParcel(Parcel in) {
            return new RequestSearchByPolygon(in);
        }

        @Override
        public RequestSearchByPolygon[] newArray(int size) {
            return new RequestSearchByPolygon[size];
        }
    };

    public String getEncodedPolygon() {
        return encodedPolygon;
    }

    public void setEncodedPolygon(String encodedPolygon) {
        this.encodedPolygon = encodedPolygon;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
