/*
 * Stand-in for Umeng's FeedbackAgent (a library no registry serves): feedback sync and the
 * feedback screen both return at once, with no network and no screen.
 */
package com.umeng.fb;

import android.content.Context;

/**
 * User feedback entry point.
 */
public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    /**
     * Does nothing.
     */
    public void sync() {
    }

    /**
     * Does nothing.
     */
    public void startFeedbackActivity() {
    }
}
