/*
 * Holds one listing's fields behind getters and, for most of them, setters. Gson fills it from
 * server JSON by the serialized names. The Parcel constructor and writeToParcel carry it between
 * screens field by field, in one fixed order. equals and hashCode look only at the id. isOverLayed
 * has no serialized name, so Gson maps it under its field name; the transient bmListBlurred is
 * skipped by Gson by default and never parcelled.
 */
package co.prirovel.entities;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An apartment as the server sends it (Gson, through the serialized names) and as it travels
 * between screens (Parcelable). Two apartments are equal when their ids are, so a copy that
 * comes back from another screen finds its original in a list. A new apartment, not yet on the
 * server, has the id -1.
 */
public class Apartment implements Parcelable {

    /**
     * The -1 stays when the JSON has no id or the apartment is built with the no-argument
     * constructor. Since equality uses only this value, any two apartments still at -1 count as
     * equal.
     */
    @SerializedName("id")
    int id = -1;

    @SerializedName("status")
    String status;

    /**
     * Rooms as text, e.g. "3" or "2.5".
     */
    @SerializedName("rooms")
    String rooms;

    @SerializedName("beds")
    int beds;

    @SerializedName("price")
    int price;

    @SerializedName("price_text")
    String priceText;

    /**
     * Travels through writeFloat and readFloat, so a value such as 72.5 comes back unchanged.
     */
    @SerializedName("sqm")
    float squareMeters;

    @SerializedName("floor")
    int floor;

    @SerializedName("block_nr")
    int blockNumber;

    @SerializedName("apartment_nr")
    int apartmentNumber;

    @SerializedName("private_house")
    boolean isPrivateHouse;

    @SerializedName("empty")
    boolean isEmpty;

    @SerializedName("relation_to_property")
    int relation;

    @SerializedName("phone")
    String phone;

    @SerializedName("note")
    String note;

    /**
     * Both lists start empty rather than null, so a freshly built apartment can be iterated before
     * Gson or a setter fills it. Gson writes over the list when the JSON carries the key.
     */
    @SerializedName("tags")
    List<PrirovelHashtagApartment> tags = new ArrayList<PrirovelHashtagApartment>();

    @SerializedName("images")
    List<PrirovelImage> images = new ArrayList<PrirovelImage>();

    @SerializedName("location")
    PrirovelLocation location;

    @SerializedName("publisher")
    Publisher publisher;

    @SerializedName("trip_item")
    TripItem tripItem;

    @SerializedName("in_user_trip")
    boolean isInUserTrip;

    /**
     * Published by a realtor.
     */
    @SerializedName("realty")
    boolean isLease;

    @SerializedName("seen")
    boolean isSeen;

    @SerializedName("hidden")
    boolean isHidden;

    /**
     * Promoted by a paid plan; the plan itself, with its expiry, is in plan.
     */
    @SerializedName("promoted")
    boolean isPlan;

    @SerializedName("plan")
    Plan plan;

    @SerializedName("views")
    int views;

    /**
     * ISO timestamp from the server; the publish steps replace it with a d/M/yyyy date.
     */
    @SerializedName("created_at")
    String createdAt;

    /**
     * yyyy-MM-dd.
     */
    @SerializedName("availability_date")
    String dateAvailable;

    /**
     * Seconds since the epoch, as the server sends them.
     */
    @SerializedName("time_inserted")
    long timeInserted;

    @SerializedName("time_updated")
    long timeUpdated;

    @SerializedName("short_url")
    String shortUrl;

    @SerializedName("original_post_url")
    String originalPostUrl;

    /**
     * List state only: whether the row shows its overlay.
     */
    boolean isOverLayed;

    /**
     * The blurred list picture, kept in memory only.
     */
    transient Bitmap bmListBlurred;

    /**
     * Used by Gson and by screens that assemble an apartment by hand; the id stays -1 until
     * something sets it.
     */
    public Apartment() {
    }

    /**
     * Reads in the same order writeToParcel writes; both must change together.
     */
    protected Apartment(Parcel in) {
        // The id is read first because it is written first. Adding, say, a write after status
        // without the matching read would make rooms and every later field read the wrong slot.
        id = in.readInt();
        status = in.readString();
        rooms = in.readString();
        beds = in.readInt();
        price = in.readInt();
        priceText = in.readString();
        squareMeters = in.readFloat();
        floor = in.readInt();
        blockNumber = in.readInt();
        apartmentNumber = in.readInt();
        // Any nonzero byte reads back as true; writeToParcel only ever writes 1 or 0.
        isPrivateHouse = in.readByte() != 0;
        isEmpty = in.readByte() != 0;
        relation = in.readInt();
        phone = in.readString();
        note = in.readString();
        // A null list is written by writeList as length -1. readList then adds nothing to this new
        // empty list, so tags or images that were null arrive empty, not null.
        tags = new ArrayList<PrirovelHashtagApartment>();
        in.readList(tags, PrirovelHashtagApartment.class.getClassLoader());
        images = new ArrayList<PrirovelImage>();
        in.readList(images, PrirovelImage.class.getClassLoader());
        // writeValue records each value's kind, so readValue returns null for a null location,
        // publisher, trip item or plan. Otherwise it rebuilds the object with the given class
        // loader.
        location = (PrirovelLocation) in.readValue(PrirovelLocation.class.getClassLoader());
        publisher = (Publisher) in.readValue(Publisher.class.getClassLoader());
        tripItem = (TripItem) in.readValue(TripItem.class.getClassLoader());
        isInUserTrip = in.readByte() != 0;
        isLease = in.readByte() != 0;
        isSeen = in.readByte() != 0;
        isHidden = in.readByte() != 0;
        isPlan = in.readByte() != 0;
        plan = (Plan) in.readValue(Plan.class.getClassLoader());
        views = in.readInt();
        createdAt = in.readString();
        dateAvailable = in.readString();
        timeInserted = in.readLong();
        timeUpdated = in.readLong();
        shortUrl = in.readString();
        originalPostUrl = in.readString();
        isOverLayed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero, because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(status);
        dest.writeString(rooms);
        dest.writeInt(beds);
        dest.writeInt(price);
        dest.writeString(priceText);
        dest.writeFloat(squareMeters);
        dest.writeInt(floor);
        dest.writeInt(blockNumber);
        dest.writeInt(apartmentNumber);
        // Each boolean takes one byte in the parcel, 1 for true and 0 for false, in the same
        // position the constructor reads it.
        dest.writeByte((byte) (isPrivateHouse ? 1 : 0));
        dest.writeByte((byte) (isEmpty ? 1 : 0));
        dest.writeInt(relation);
        dest.writeString(phone);
        dest.writeString(note);
        dest.writeList(tags);
        dest.writeList(images);
        dest.writeValue(location);
        dest.writeValue(publisher);
        dest.writeValue(tripItem);
        dest.writeByte((byte) (isInUserTrip ? 1 : 0));
        dest.writeByte((byte) (isLease ? 1 : 0));
        dest.writeByte((byte) (isSeen ? 1 : 0));
        dest.writeByte((byte) (isHidden ? 1 : 0));
        dest.writeByte((byte) (isPlan ? 1 : 0));
        dest.writeValue(plan);
        dest.writeInt(views);
        dest.writeString(createdAt);
        dest.writeString(dateAvailable);
        dest.writeLong(timeInserted);
        dest.writeLong(timeUpdated);
        dest.writeString(shortUrl);
        dest.writeString(originalPostUrl);
        dest.writeByte((byte) (isOverLayed ? 1 : 0));
    }

    /**
     * Android uses this static CREATOR to rebuild apartments from a parcel; newArray serves typed
     * arrays of them.
     */
    public static final Parcelable.Creator<Apartment> CREATOR = new Parcelable.Creator<Apartment>() {
        @Override
        public Apartment createFromParcel(Parcel in) {
            return new Apartment(in);
        }

        @Override
        public Apartment[] newArray(int size) {
            return new Apartment[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null, so equals(null) is false rather than throwing.
        return o instanceof Apartment && ((Apartment) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which keeps it consistent with equals. Two copies with id 42 hash
        // alike however their other fields differ.
        return id;
    }

    public int getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getRooms() {
        return rooms;
    }

    /**
     * Stores the float's text, not the number. 2.5f becomes "2.5" and 3f becomes "3.0", while the
     * server's text for three rooms is "3".
     */
    public void setRooms(float rooms) {
        this.rooms = String.valueOf(rooms);
    }

    public int getBeds() {
        return beds;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getPriceText() {
        return priceText;
    }

    public float getSquareMeters() {
        return squareMeters;
    }

    public void setSquareMeters(float squareMeters) {
        this.squareMeters = squareMeters;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(int blockNumber) {
        this.blockNumber = blockNumber;
    }

    public int getApartmentNumber() {
        return apartmentNumber;
    }

    public void setApartmentNumber(int apartmentNumber) {
        this.apartmentNumber = apartmentNumber;
    }

    public boolean isPrivateHouse() {
        return isPrivateHouse;
    }

    public void setPrivateHouse(boolean isPrivateHouse) {
        this.isPrivateHouse = isPrivateHouse;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public List<PrirovelHashtagApartment> getTags() {
        return tags;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show here. Passing null
     * replaces the default empty list with null.
     */
    public void setTags(List<PrirovelHashtagApartment> tags) {
        this.tags = tags;
    }

    public List<PrirovelImage> getImages() {
        return images;
    }

    /**
     * Keeps the given list object as-is, as setTags does. ActivityPicturesPager relies on this to
     * hand its photo list to the adapter through a bare apartment.
     */
    public void setImages(List<PrirovelImage> images) {
        this.images = images;
    }

    public PrirovelLocation getLocation() {
        return location;
    }

    public void setLocation(PrirovelLocation location) {
        this.location = location;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public TripItem getTripItem() {
        return tripItem;
    }

    public void setTripItem(TripItem tripItem) {
        this.tripItem = tripItem;
    }

    public boolean isInUserTrip() {
        return isInUserTrip;
    }

    public void setInUserTrip(boolean isInUserTrip) {
        this.isInUserTrip = isInUserTrip;
    }

    public boolean isLease() {
        return isLease;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public void setSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public boolean isPlan() {
        return isPlan;
    }

    public Plan getPlan() {
        return plan;
    }

    public int getViews() {
        return views;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getDateAvailable() {
        return dateAvailable;
    }

    public long getTimeInserted() {
        return timeInserted;
    }

    /**
     * Takes seconds, like the server value. A millisecond count such as System.currentTimeMillis()
     * would be a thousand times too large.
     */
    public void setTimeInserted(long timeInserted) {
        this.timeInserted = timeInserted;
    }

    public long getTimeUpdated() {
        return timeUpdated;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getOriginalPostUrl() {
        return originalPostUrl;
    }

    public boolean isOverLayed() {
        return isOverLayed;
    }

    public void setOverLayed(boolean isOverLayed) {
        this.isOverLayed = isOverLayed;
    }

    /**
     * The bitmap is transient and is not written to the parcel. Every copy that crosses screens
     * arrives without it, and it must be set again.
     */
    public void setBmListBlurred(Bitmap bmListBlurred) {
        this.bmListBlurred = bmListBlurred;
    }
}
