/*
 * Parameterless callback signalling that a map is ready for use.
 */
package co.prirovel.interfaces;

public interface OnMapReadyListener {
    void onMapReady();
}
