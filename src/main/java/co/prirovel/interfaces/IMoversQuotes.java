/*
 * Callbacks for movers quote steps: navigation by group and index plus updates to each quote
 * field.
 */
package co.prirovel.interfaces;

public interface IMoversQuotes {

    void move(int group, int index);

    void updateBoxes(int boxes);

    void updateFloors(boolean from, int floors);

    void updateElevators(boolean from, boolean elevator);

    void updateTimeOfDay(int index);

    void updateFlexibleDate(boolean isFlexible);
}
