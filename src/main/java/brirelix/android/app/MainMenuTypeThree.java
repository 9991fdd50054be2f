/*
 * Main menu screen that reads the start feature from its launching intent and shows the feature's
 * name in two places: the toolbar title and the start_feature_title view. The static
 * showStartFeature is shared with the other menu and feature screens. It must run after
 * setContentView with the main-menu layout, because it looks up both the action bar and that view.
 */
package brirelix.android.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import org.json.JSONObject;

import brirelix.android.app.activities.BaseActivity;

/**
 * The main menu (menu type 3): it opens with the app's start feature, given as feature_json, and
 * shows its name. isHomeVisible is the flag the splash and the notification hand-off set for it.
 */
public class MainMenuTypeThree extends BaseActivity {
    public static boolean isHomeVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        showStartFeature(this, getIntent().getStringExtra("feature_json"));
    }

    /** Shows the start feature's name as the title and in the menu's body. */
    public static void showStartFeature(BaseActivity menu, String featureJson) {
        String name = menu.getString(R.string.app_name);
        if (!TextUtils.isEmpty(featureJson)) {
            try {
                // When the key is missing, optString returns the app name passed as fallback.
                // Malformed JSON throws and is caught below, so the name stays the app name.
                name = new JSONObject(featureJson).optString("feature_name", name);
            } catch (Exception e) {
                // an unreadable feature keeps the app's name
            }
        }
        menu.setScreenTitle(name);
        ((TextView) menu.findViewById(R.id.start_feature_title)).setText(name);
    }
}
