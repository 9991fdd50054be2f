package privaza.android.baselib.common;

import android.content.Context;

/**
 * Small named stores of text values (a preference file per store), such as the multi-store list and
 * the store the user selected.
 */
public class StoreDataManager {
    private static final StoreDataManager INSTANCE = new StoreDataManager();

    public static StoreDataManager getInstance() {
        return INSTANCE;
    }

    public String getValue(Context context, String store, String key, String defaultValue) {
        return context.getSharedPreferences(store, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void setValue(Context context, String store, String key, String value) {
        context.getSharedPreferences(store, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
