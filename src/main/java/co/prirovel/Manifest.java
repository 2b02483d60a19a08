package co.prirovel;

/** Fake R-class that refers to the app's Manifest value. */
public final class Manifest {
    public static final class permission {
        /**
         * Permission names used for cloud messaging and maps, qualified by the app package.
         */
        public static final String C2D_MESSAGE = "co.prirovel.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "co.prirovel.permission.MAPS_RECEIVE";
    }
}
