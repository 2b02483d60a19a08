/*
 * Declares two no-argument callbacks, for display and removal; implementers supply both.
 */
package co.prirovel.utils.crouton;

public interface LifecycleCallback {
    void onDisplayed();

    void onRemoved();
}
