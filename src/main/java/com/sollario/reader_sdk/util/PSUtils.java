/*
 * Shows toasts and reports whether the host app is debuggable. isDebug reads the Context held by
 * the ReaderManager singleton. It gives false when that Context is null, and otherwise tests the
 * FLAG_DEBUGGABLE bit of the application flags.
 */
package com.sollario.reader_sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import com.sollario.reader_sdk.ReaderManager;

public class PSUtils {

    /* Toast */

    public static void displayToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void displayToast(Context context, String message) {
        displayToast(context, message, Toast.LENGTH_SHORT);
    }

    /* Debug */

    /**
     * Whether the host app, whose Context was given to ReaderManager's setup, is debuggable.
     */
    public static boolean isDebug() {
        Context context = ReaderManager.getInstance().getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
