/*
 * Feature screen that fills the main-menu layout and passes its feature_json extra to
 * MainMenuTypeThree.showStartFeature. The screen is then titled with the feature's name, or the
 * app name if there is none.
 */
package brirelix.android.app.activities;

import android.os.Bundle;

import brirelix.android.app.MainMenuTypeThree;
import brirelix.android.app.R;

/**
 * Opens one app feature on its own (the preview build's entry from a notification): shows the
 * feature given as feature_json.
 */
public class FeatureActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        MainMenuTypeThree.showStartFeature(this, getIntent().getStringExtra("feature_json"));
    }
}
