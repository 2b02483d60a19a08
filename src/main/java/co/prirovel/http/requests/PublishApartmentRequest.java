package co.prirovel.http.requests;

/**
 * What the publish wizard has gathered so far for its request; the rooms count comes from step 2.
 */
public class PublishApartmentRequest {

    private float roomsNumber;

    public void setRoomsNumber(float roomsNumber) {
        this.roomsNumber = roomsNumber;
    }
}
