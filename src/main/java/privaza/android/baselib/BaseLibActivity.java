/*
 * Base activity that obtains the app helper and publishes the application context for the request
 * classes that read ConnectivityChecker.appContext.
 */
package privaza.android.baselib;

import androidx.appcompat.app.AppCompatActivity;

import brirelix.android.app.activities.ConnectivityChecker;
import brirelix.android.app.utils.helpers.AppHelper;

/**
 * The library's base screen: it holds the app helper, which restores the session, the menu and
 * the user that a screen needs before it shows anything.
 */
public class BaseLibActivity extends AppCompatActivity {
    protected AppHelper appHelper;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appHelper = AppHelper.getInstance(getApplicationContext());
        // Set on each screen's creation; requests that use this static field depend on it having
        // been set.
        ConnectivityChecker.appContext = getApplicationContext();
    }
}
