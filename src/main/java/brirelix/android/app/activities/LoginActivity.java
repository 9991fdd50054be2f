/*
 * Login screen that checks both fields locally, then sends action 8 with the email and password to
 * AppService. It overrides sendRequest so that the reply reaches its own LoginHandler. A reply
 * with REQUEST_STATUS true finishes the screen with RESULT_OK and login = 10. Any other reply
 * shows the reply's message and leaves the screen open.
 */
package brirelix.android.app.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import brirelix.android.app.R;
import brirelix.android.app.utils.AnalyticsLogger;

/**
 * The login screen: e-mail and password, checked by the store backend through the app's service
 * (action 8). A customer who logs in is stored by the shop library and the screen returns extra
 * "login" = 10; back returns nothing.
 */
public class LoginActivity extends BaseActivity {
    private Messenger messenger;
    private EditText emailField;
    private EditText passwordField;
    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Created before any request can be sent, so every login request carries this reply
        // address.
        messenger = new Messenger(new LoginHandler());
        emailField = findViewById(R.id.login_email);
        passwordField = findViewById(R.id.login_password);
        messageText = findViewById(R.id.login_message);
        // Logs the source screen the caller passed; when that extra is absent, the text contains
        // "null".
        AnalyticsLogger.log("Login from " + getIntent().getStringExtra(getString(R.string.tag_analytics_macro_source_screen))
                + (getIntent().getBooleanExtra("is_guest_login", false) ? " as guest" : ""));
        setScreenTitle(getString(R.string.login));
        findViewById(R.id.login_button).setOnClickListener(v -> submit());
    }

    private void submit() {
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // Only emptiness is checked here. The email is trimmed, but the password is sent exactly
        // as typed.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            messageText.setText(R.string.login_fields_required);
            return;
        }
        Bundle data = new Bundle();
        data.putString("email", email);
        data.putString("password", password);
        sendRequest(8, data);
    }

    @Override
    public void sendRequest(int what, Bundle data) {
        sendServiceRequest(what, data, messenger);
    }

    @SuppressLint("HandlerLeak")
    private class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Replies to any other action are ignored.
            if (msg.what != 8) {
                return;
            }
            Bundle reply = msg.getData();
            // A missing REQUEST_STATUS reads as false, so an incomplete reply counts as a failed
            // login.
            if (reply.getBoolean("REQUEST_STATUS")) {
                setResult(RESULT_OK, new Intent().putExtra("login", 10));
                finish();
            } else {
                messageText.setText(reply.getString("message"));
            }
        }
    }
}
