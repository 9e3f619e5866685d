/*
 * Keeps one process-wide handle on a SharedPreferences file. init must run before getInstance,
 * which returns null until then, and a later init replaces the file used.
 */
package book.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** One SharedPreferences file, opened once by {@link #init}. */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private final SharedPreferences prefs;

    private SharedPreferencesUtil(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public static void init(Context context, String name, int mode) {
        instance = new SharedPreferencesUtil(context, name, mode);
    }

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply stores the value in memory at once and writes the file in the background.
        prefs.edit().putBoolean(key, value).apply();
    }
}
