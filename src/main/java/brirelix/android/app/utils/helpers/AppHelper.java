package brirelix.android.app.utils.helpers;

import android.content.Context;

/**
 * The app helper every screen holds: it keeps the app's session (config, features, user,
 * language, push token) that the screens read and restore.
 */
public class AppHelper {
    private static AppHelper instance;
    private final Context context;

    private AppHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper(context);
        }
        return instance;
    }
}
