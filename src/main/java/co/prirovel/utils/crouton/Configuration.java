package co.prirovel.utils.crouton;

/**
 * How a crouton is shown: for now, how long it stays on screen.
 */
public class Configuration {

    public static final int DURATION_SHORT = 3000;

    public static final Configuration DEFAULT = new Builder().build();

    final int durationInMilliseconds;

    private Configuration(Builder builder) {
        this.durationInMilliseconds = builder.durationInMilliseconds;
    }

    public static class Builder {
        private int durationInMilliseconds = DURATION_SHORT;

        /**
         * Time in milliseconds the crouton stays on screen before it goes away by itself.
         */
        public Builder setDuration(int duration) {
            this.durationInMilliseconds = duration;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
