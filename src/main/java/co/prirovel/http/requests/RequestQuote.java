/*
 * Carries the attributes of a quote request: two Place endpoints with floor and elevator flags,
 * scheduling strings, a box count, a phone and several yes/no options. It is Parcelable, so it can
 * be written to and rebuilt from a Parcel. The Parcel constructor and writeToParcel must handle
 * the same fields in the same order and with the same types, and CREATOR connects the two for the
 * framework. Everything else is plain get and set access with no validation.
 */
package co.prirovel.http.requests;

import android.os.Parcel;
import android.os.Parcelable;

import co.prirovel.entities.Place;

public class RequestQuote implements Parcelable {
    /**
     * Both constructors assign every one of these fields, so the empty-string initializers never
     * survive construction; passing null to the full constructor keeps null.
     */
    private String id = "", type = "", moveType ="", status = "",
            floorFrom = "",floorTo = "", dateNeeded = "", timeOfDay = "",
            note = "", phone = "";

    /**
     * Overwritten by both constructors, so -1 only appears when a caller or a parcel supplies it.
     */
    private int boxNum = -1;

    private boolean isElevatorFrom, isElevatorTo, isAssembly, isContact,isPackaging,isFlexible;

    /**
     * Written with writeValue, so a Place must be a type Parcel.writeValue accepts, such as a
     * Parcelable or Serializable; null places are also accepted and read back as null.
     */
    private Place placeFrom,placeTo;

    /**
     * Reads back in exactly the order writeToParcel wrote; a non-zero byte means true.
     */
    protected RequestQuote(Parcel in) {
        id = in.readString();
        type = in.readString();
        moveType = in.readString();
        status = in.readString();
        // Passing Place's class loader lets readValue find the Place class when it rebuilds the
        // object.
        placeFrom = (Place) in.readValue(Place.class.getClassLoader());
        floorFrom = in.readString();
        isElevatorFrom = in.readByte() != 0;
        placeTo = (Place) in.readValue(Place.class.getClassLoader());
        floorTo = in.readString();
        isElevatorTo = in.readByte() != 0;
        dateNeeded = in.readString();
        timeOfDay = in.readString();
        note = in.readString();
        boxNum = in.readInt();
        isAssembly = in.readByte() != 0;
        phone = in.readString();
        isContact = in.readByte() != 0;
        isPackaging = in.readByte() != 0;
        isFlexible = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: id, type, moveType, status, placeFrom, floorFrom, isElevatorFrom, placeTo,
        // floorTo, isElevatorTo, dateNeeded, timeOfDay, note, boxNum, isAssembly, phone,
        // isContact, isPackaging, isFlexible. Adding or moving a field needs the same change in
        // the Parcel constructor, or every later field is read from the wrong slot.
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(moveType);
        dest.writeString(status);
        dest.writeValue(placeFrom);
        dest.writeString(floorFrom);
        // Booleans are stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isElevatorFrom ? 1 : 0));
        dest.writeValue(placeTo);
        dest.writeString(floorTo);
        dest.writeByte((byte) (isElevatorTo ? 1 : 0));
        dest.writeString(dateNeeded);
        dest.writeString(timeOfDay);
        dest.writeString(note);
        dest.writeInt(boxNum);
        dest.writeByte((byte) (isAssembly ? 1 : 0));
        dest.writeString(phone);
        dest.writeByte((byte) (isContact ? 1 : 0));
        dest.writeByte((byte) (isPackaging ? 1 : 0));
        dest.writeByte((byte) (isFlexible ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<RequestQuote> CREATOR = new Parcelable.Creator<RequestQuote>() {
        @Override
        public RequestQuote createFromParcel(Parcel in) {
            return new RequestQuote(in);
        }

        @Override
        public RequestQuote[] newArray(int size) {
            return new RequestQuote[size];
        }
    };

    /**
     * Arguments are positional and their order differs from the parcel order. isFlexible comes
     * right after timeOfDay here, and isPackaging comes before phone, so callers must follow this
     * signature rather than the field list.
     */
    public RequestQuote(String id, String type,String moveType, String status, Place placeFrom, String floorFrom, boolean isElevatorFrom, Place placeTo, String floorTo, boolean isElevatorTo, String dateNeeded, String timeOfDay, boolean isFlexible, String note, int boxNum, boolean isAssembly, boolean isPackaging, String phone, boolean isContact) {
        this.id = id;
        this.type = type;
        this.moveType = moveType;
        this.status = status;
        this.placeFrom = placeFrom;
        this.floorFrom = floorFrom;
        this.isElevatorFrom = isElevatorFrom;
        this.placeTo = placeTo;
        this.floorTo = floorTo;
        this.isElevatorTo = isElevatorTo;
        this.dateNeeded = dateNeeded;
        this.timeOfDay = timeOfDay;
        this.isFlexible = isFlexible;
        this.note = note;
        this.boxNum = boxNum;
        this.isAssembly = isAssembly;
        this.phone = phone;
        this.isContact = isContact;
        this.isPackaging = isPackaging;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Place getPlaceFrom() {
        return placeFrom;
    }

    public void setPlaceFrom(Place placeFrom) {
        this.placeFrom = placeFrom;
    }

    public String getFloorFrom() {
        return floorFrom;
    }

    public void setFloorFrom(String floorFrom) {
        this.floorFrom = floorFrom;
    }

    public boolean isElevatorFrom() {
        return isElevatorFrom;
    }

    public void setElevatorFrom(boolean elevatorFrom) {
        isElevatorFrom = elevatorFrom;
    }

    public Place getPlaceTo() {
        return placeTo;
    }

    public void setPlaceTo(Place placeTo) {
        this.placeTo = placeTo;
    }

    public String getFloorTo() {
        return floorTo;
    }

    public void setFloorTo(String floorTo) {
        this.floorTo = floorTo;
    }

    public boolean isElevatorTo() {
        return isElevatorTo;
    }

    public void setElevatorTo(boolean elevatorTo) {
        isElevatorTo = elevatorTo;
    }

    public String getDateNeeded() {
        return dateNeeded;
    }

    public void setDateNeeded(String dateNeeded) {
        this.dateNeeded = dateNeeded;
    }

    public String getTimeOfDay() {
        return timeOfDay;
    }

    public void setTimeOfDay(String timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getBoxNum() {
        return boxNum;
    }

    public void setBoxNum(int boxNum) {
        this.boxNum = boxNum;
    }

    public boolean isAssembly() {
        return isAssembly;
    }

    public void setAssembly(boolean assembly) {
        isAssembly = assembly;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isContact() {
        return isContact;
    }

    public void setContact(boolean contact) {
        isContact = contact;
    }

    public boolean isPackaging() {
        return isPackaging;
    }

    public void setIsPackaging(boolean isPackaging) {
        this.isPackaging = isPackaging;
    }

    public boolean isFlexible() {
        return isFlexible;
    }

    public void setIsFlexible(boolean isFlexible) {
        this.isFlexible = isFlexible;
    }

    /**
     * In the parcel moveType sits third, right after type, although its accessors come last here.
     */
    public String getMoveType() {
        return moveType;
    }

    public void setMoveType(String moveType) {
        this.moveType = moveType;
    }
}
