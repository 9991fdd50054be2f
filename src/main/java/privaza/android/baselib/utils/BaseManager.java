/*
 * Creates the one shared instance on the first getInstance call and returns that same instance
 * afterwards; the method is synchronized, so two threads making the first call at once cannot
 * create two.
 */
package privaza.android.baselib.utils;

import android.content.Context;

/**
 * The library's manager of the running app, one per process. The screens only obtain it.
 */
public class BaseManager {
    private static BaseManager instance;

    public static synchronized BaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new BaseManager();
        }
        return instance;
    }
}
