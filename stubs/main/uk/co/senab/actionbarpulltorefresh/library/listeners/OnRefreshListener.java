/*
 * Stand-in for ActionBar-PullToRefresh's OnRefreshListener (a library no registry serves):
 * the callback a PullToRefreshLayout calls when the user pulls it down far enough.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Receives the start of a refresh made by the user's pull.
 */
public interface OnRefreshListener {

    /**
     * Called once when a pull passes the scroll distance.
     *
     * @param view the layout that was pulled
     */
    void onRefreshStarted(View view);
}
