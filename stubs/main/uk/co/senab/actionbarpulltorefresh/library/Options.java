/*
 * Stand-in for ActionBar-PullToRefresh's Options (a library no registry serves): holds how far
 * a pull must go, as a fraction of the layout's height, before a refresh starts.
 */
package uk.co.senab.actionbarpulltorefresh.library;

/**
 * Settings for a pull-to-refresh setup.
 */
public final class Options {

    /** Fraction of the layout's height a pull must cover to start a refresh. */
    final float scrollDistance;

    private Options(float scrollDistance) {
        this.scrollDistance = scrollDistance;
    }

    /**
     * Returns a builder with the default scroll distance (half the layout's height).
     */
    public static Builder create() {
        return new Builder();
    }

    /**
     * Builds an {@link Options}.
     */
    public static final class Builder {

        private float scrollDistance = .5f;

        Builder() {
        }

        /**
         * Sets the fraction of the layout's height a pull must cover, e.g. .3f for 30 %.
         */
        public Builder scrollDistance(float scrollDistance) {
            this.scrollDistance = scrollDistance;
            return this;
        }

        public Options build() {
            return new Options(scrollDistance);
        }
    }
}
