/*
 * Stand-in for ActionBar-PullToRefresh's entry point (a library no registry serves): a small
 * builder that hands the options and the listener to a PullToRefreshLayout.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Starts the setup of a {@link PullToRefreshLayout}.
 */
public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    /**
     * Returns a builder for a layout in the given activity.
     */
    public static SetupBuilder from(Activity activity) {
        return new SetupBuilder();
    }

    /**
     * Collects the options and the listener, then wires them into a layout.
     */
    public static final class SetupBuilder {

        private Options options = Options.create().build();
        private OnRefreshListener listener;

        SetupBuilder() {
        }

        public SetupBuilder options(Options options) {
            this.options = options;
            return this;
        }

        /**
         * Lets a pull start on any child. This stand-in treats every child as pullable, so it
         * changes nothing.
         */
        public SetupBuilder allChildrenArePullable() {
            return this;
        }

        public SetupBuilder listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Gives the options and the listener to the layout and adds its header.
         */
        public void setup(PullToRefreshLayout layout) {
            layout.setup(options, listener);
        }
    }
}
