package brirelix.android.app.activities;

/**
 * The screens' analytics and feature helper: screen and event tracking through DisplayUtils, the
 * app's features by id or config, and image loading for the screens.
 */
public class AnalyticsTracker {
}
