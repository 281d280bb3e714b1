/*
 * Stand-in for the Akita library's AndroidUtil (a library no registry serves): hides the soft
 * keyboard.
 */
package org.fentanex.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Android helpers.
 */
public final class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * Hides the soft keyboard of the activity's focused view, if any.
     *
     * @param clearFocus whether the focused view also loses its focus
     */
    public static void hideIME(Activity activity, boolean clearFocus) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        if (clearFocus) {
            focus.clearFocus();
        }
    }
}
