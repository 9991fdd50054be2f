/*
 * Shows the edit-profile layout with its options menu and takes no action when the service
 * connects.
 */
package brirelix.android.app.activities;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;

import brirelix.android.app.R;

public class EditProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    /**
     * Left empty, so connecting to the service sends no request.
     */
    @Override
    protected void onServiceConnected(ComponentName componentName, IBinder iBinder) {

    }
}
