/*
 * Callback taking the current item index to refresh dot indicators.
 */
package co.prirovel.interfaces;

public interface IDots {
    void updateDots(int currentItem);
}
