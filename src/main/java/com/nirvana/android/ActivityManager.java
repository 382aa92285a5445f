/*
 * Holds one process-wide Context, which MergeManager.init sets to the application context, for
 * later static reads.
 */
package com.nirvana.android;

import android.content.Context;

public final class ActivityManager {
    private static Context context;

    public static void setContext(Context context) {
        ActivityManager.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
