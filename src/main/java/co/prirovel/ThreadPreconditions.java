package co.prirovel;

/**
 * Thread precondition helper; the check is currently empty, so callers get no enforcement.
 */
public class ThreadPreconditions {
    /**
     * Currently performs no check.
     */
    static public void checkOnMainThread() {
    }
}
