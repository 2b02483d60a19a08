package co.prirovel.interfaces;

/**
 * The interface that is used to iterate in the publishing process
 */
public interface IPublishApartment {
    /**
     * Moves into the next publishing position
     */
    void move(int group, int index);
}
