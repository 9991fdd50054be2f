/*
 * Builds its form in code: an email field and a checkout button. A tap trims the address and
 * checks it against the platform email pattern. A valid address is stored under guest_email and
 * the screen finishes with RESULT_OK.
 */
package brirelix.android.app.activities;

import android.os.Bundle;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import brirelix.android.app.R;

/**
 * Checkout as a guest: the customer gives an email address, which is kept for the order
 * ("guest_email"); a valid one returns to the screen that asked (RESULT_OK), another is refused.
 */
public class GuestLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText email = new EditText(this);
        email.setHint(R.string.email_hint);
        form.addView(email);
        Button proceed = new Button(this);
        proceed.setText(R.string.title_checkout);
        proceed.setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            // An empty or malformed address shows an error on the field, and the screen stays
            // open.
            if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                email.setError(getString(R.string.invalid_email));
                return;
            }
            preferences.edit().putString("guest_email", address).apply();
            // The launching intent is returned as the result data, so its extras go back to the
            // caller unchanged.
            setResult(RESULT_OK, getIntent());
            finish();
        });
        form.addView(proceed);
        setContentView(form);
    }
}
