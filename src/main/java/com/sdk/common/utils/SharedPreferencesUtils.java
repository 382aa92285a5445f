/*
 * Writes one string into a private preferences file; apply() saves asynchronously, so the call
 * returns before the disk write.
 */
package com.sdk.common.utils;

import android.content.Context;

public final class SharedPreferencesUtils {
    public static void saveCacheData(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
