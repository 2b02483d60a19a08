/*
 * Declares two no-argument callbacks, one per scroll direction; implementers supply both.
 */
package co.prirovel.utils.floatingactionbutton;

public interface ScrollDirectionListener {
    void onScrollDown();

    void onScrollUp();
}
