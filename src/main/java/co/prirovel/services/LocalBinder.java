package co.prirovel.services;

import android.os.Binder;

/**
 * Hands a bound service's own instance to a client in the same process.
 */
public class LocalBinder<S> extends Binder {

    private final S service;

    public LocalBinder(S service) {
        this.service = service;
    }

    public S getService() {
        return service;
    }
}
