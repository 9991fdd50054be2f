/*
 * Menu type 7 screen: it puts the shared main-menu layout inside the base toolbar frame and passes
 * the feature_json extra to MainMenuTypeThree.showStartFeature, which sets its title.
 */
package brirelix.android.app;

import android.os.Bundle;

import brirelix.android.app.activities.BaseActivity;

/**
 * The main menu of menu type 7: it opens with the app's start feature, given as feature_json, and
 * shows its name.
 */
public class MainMenuTypeSeven extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        MainMenuTypeThree.showStartFeature(this, getIntent().getStringExtra("feature_json"));
    }
}
