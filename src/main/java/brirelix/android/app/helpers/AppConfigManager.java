package brirelix.android.app.helpers;

/**
 * The app's configuration: what the app tells the backend about itself, the saved client details
 * and the ecommerce config, and the rules (conditions, request bodies) the screens build from them.
 */
public class AppConfigManager {
    private static AppConfigManager instance;

    public static synchronized AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }
}
