/*
 * One shared instance wraps SharedPreferences: each call opens the named file in private mode,
 * then either reads one key with a default or writes one key. Every write commits on its own, so
 * writing three keys means three separate commits.
 */
package privaza.android.baselib.utils;

import android.content.Context;

/**
 * Reads and writes single values of a named preferences file.
 */
public class SharedPreferenceUtility {
    private static final SharedPreferenceUtility instance = new SharedPreferenceUtility();

    public static SharedPreferenceUtility getInstance() {
        return instance;
    }

    /**
     * The default comes back when the key is absent; a key stored under another type makes the
     * typed getter throw ClassCastException.
     */
    public String getString(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void putString(Context context, String file, String key, String value) {
        // commit writes synchronously, so the calling thread waits until the value is on disk
        // before this method returns.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public void putBoolean(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public long getLong(Context context, String file, String key, long defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public void putLong(Context context, String file, String key, long value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }
}
