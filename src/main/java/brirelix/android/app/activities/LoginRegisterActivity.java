/*
 * Screen built in code with a title and one button that opens GuestLoginActivity.
 */
package brirelix.android.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import brirelix.android.app.R;

/**
 * Where a customer without an account goes to register; until then they can go on as a guest.
 */
public class LoginRegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.login_register_title);
        screen.addView(title);
        Button guest = new Button(this);
        guest.setText(R.string.continue_as_guest);
        // This uses startActivity, so no result comes back here and this screen stays underneath
        // the guest form.
        guest.setOnClickListener(v -> startActivity(new Intent(this, GuestLoginActivity.class)));
        screen.addView(guest);
        setContentView(screen);
    }
}
