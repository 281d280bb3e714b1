/*
 * Stand-in for the Akita library's MessageUtil (a library no registry serves): shows short
 * toasts.
 */
package org.fentanex.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helpers.
 */
public final class MessageUtil {

    private MessageUtil() {
    }

    /**
     * Shows the text as a short toast.
     */
    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the string resource as a short toast.
     */
    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
