/*
 * Holds search filters and makes them Parcelable: ranges for price, rooms, area and floor as
 * strings, roommate and broker values as ints, plus an entry date, page, advanced flag and result
 * type. Subclasses extend it by calling the Parcel constructor and writeToParcel through super and
 * then handling their own fields, so the base part always comes first in the parcel. The CREATOR
 * declared here builds RequestSearchByLocation objects, passing the parcel to that class's
 * constructor.
 */
package co.prirovel.http.requests;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestSearch implements Parcelable {

    protected int fromBroker;

    /**
     * Stored as strings and passed through without parsing or range checks; a minimum larger than
     * its maximum is not rejected.
     */
    protected String priceMin,priceMax,sqMin,sqMax,
            roomsMin,roomsMax;

    protected int roommates;

    protected boolean isAdvanced;

    protected String enterDate;


    protected String page,resultType,floorMin,floorMax;



    public int getRoommates() {
        return roommates;
    }

    public void setRoommates(int roommates) {
        this.roommates = roommates;
    }

    /**
     * Leaves every string null, both ints 0 and isAdvanced false.
     */
    public RequestSearch() {
    }

    /**
     * Positional and easy to misorder: price and rooms take max before min, while area and floor
     * take min before max.
     */
    public RequestSearch(String priceMax, String priceMin, String roomsMax, String roomsMin, int roommates, int fromBroker, String sqMin, String sqMax, String floorMin, String floorMax, String enterDate, String page, boolean isAdvanced, String resultType) {
        this.priceMax = priceMax;
        this.priceMin = priceMin;
        this.roomsMax = roomsMax;
        this.roomsMin = roomsMin;
        this.roommates = roommates;
        this.fromBroker = fromBroker;
        this.enterDate = enterDate;
        this.sqMin = sqMin;
        this.sqMax = sqMax;
        this.floorMin = floorMin;
        this.floorMax = floorMax;
        this.page = page;
        this.isAdvanced = isAdvanced;
        this.resultType = resultType;
    }

    /**
     * Reads in writeToParcel's order, which puts enterDate right after fromBroker rather than
     * where the constructor takes it. A subclass reads its own fields only after this returns, so
     * this must consume exactly the base fields.
     */
    protected RequestSearch(Parcel in) {
        priceMax = in.readString();
        priceMin = in.readString();
        roomsMax = in.readString();
        roomsMin = in.readString();
        roommates = in.readInt();
        fromBroker = in.readInt();
        enterDate = in.readString();
        sqMin = in.readString();
        sqMax = in.readString();
        floorMin = in.readString();
        floorMax = in.readString();
        page = in.readString();
        isAdvanced = in.readByte() != 0;
        resultType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor field for field; a change here shifts
        // every subclass field read after the base part.
        dest.writeString(priceMax);
        dest.writeString(priceMin);
        dest.writeString(roomsMax);
        dest.writeString(roomsMin);
        dest.writeInt(roommates);
        dest.writeInt(fromBroker);
        dest.writeString(enterDate);
        dest.writeString(sqMin);
        dest.writeString(sqMax);
        dest.writeString(floorMin);
        dest.writeString(floorMax);
        dest.writeString(page);
        dest.writeByte((byte) (isAdvanced ? 1 : 0));
        dest.writeString(resultType);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<RequestSearchByLocation> CREATOR = new Parcelable.Creator<RequestSearchByLocation>() {
        @Override
        public RequestSearchByLocation createFromParcel(Parcel in) {
            return new RequestSearchByLocation(in);
        }

        @Override
        public RequestSearchByLocation[] newArray(int size) {
            return new RequestSearchByLocation[size];
        }
    };

    public String getSqMin() {
        return sqMin;
    }

    public void setSqMin(String sqMin) {
        this.sqMin = sqMin;
    }

    public String getSqMax() {
        return sqMax;
    }

    public void setSqMax(String sqMax) {
        this.sqMax = sqMax;
    }

    public String getFloorMin() {
        return floorMin;
    }

    public void setFloorMin(String floorMin) {
        this.floorMin = floorMin;
    }

    public String getFloorMax() {
        return floorMax;
    }

    public void setFloorMax(String floorMax) {
        this.floorMax = floorMax;
    }

    public String getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(String priceMax) {
        this.priceMax = priceMax;
    }

    public String getPriceMin() {
        return priceMin;
    }

    public void setPriceMin(String priceMin) {
        this.priceMin = priceMin;
    }

    public void setRoomsMax(String roomsMax) {
        this.roomsMax = roomsMax;
    }

    public void setRoomsMin(String roomsMin) {
        this.roomsMin = roomsMin;
    }

    public String getRoomsMax() {
        return roomsMax;
    }

    public String getRoomsMin() {
        return roomsMin;
    }

    public int getFromBroker() {
        return fromBroker;
    }

    public void setFromBroker(int broker) {
        this.fromBroker = broker;
    }

    public String getEnterDate() {
        return enterDate;
    }

    public void setEnterDate(String date) {
        this.enterDate = date;
    }


    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     * isAdvanced and resultType have no setters, so they are fixed by the constructor or the
     * parcel.
     */
    public boolean isAdvanced() {
        return isAdvanced;
    }

    public String getResultType() {
        return resultType;
    }
}
