package co.prirovel.entities;

/**
 * An apartment announced by a push: only its id and picture, until the full record is fetched.
 */
public class ApartmentPushed {

    String id;
    String picUrl;

    public ApartmentPushed(String id, String picUrl) {
        this.id = id;
        this.picUrl = picUrl;
    }

    public String getId() {
        return id;
    }
}
