/*
 * Defines a screen whose behaviour comes entirely from BaseActivity.
 */
package brirelix.android.app.activities;

public class LiveStreamingActivity extends BaseActivity {
}
