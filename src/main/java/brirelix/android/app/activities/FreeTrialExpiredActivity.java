/*
 * Shows a message passed in the intent and gathers an e-mail and phone number to send to the bound
 * service. The pay and support buttons swap the form for the success panel. The submit button runs
 * submitRegistration, which validates the fields and sends request 54 with the preview code and
 * app details. FreeTrialHandler passes the matching reply to handleResponse, which parses the JSON
 * body and shows either its message or the intent's message.
 */
package brirelix.android.app.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brirelix.android.app.R;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import brirelix.android.app.helpers.AppConfigManager;

/**
 * Screen shown when the free trial has expired; shows the message passed in the intent
 * and a form for submitting the user's e-mail and phone number.
 */
public class FreeTrialExpiredActivity extends BaseActivity {

    /**
     * Shown when the screen opens, and again whenever a reply reports an error.
     */
    private String errorMessage;
    private String errorId;
    private String previewCode;
    private String errorCode;
    private Messenger messenger;
    private ProgressDialog progressDialog = null;
    private TextView titleText;
    private TextView messageText;
    private Button supportButton;
    private Button payButton;
    private Button skipButton;
    private TextView hintText;
    private RelativeLayout successLayout;
    private RelativeLayout formLayout;
    private EditText emailField;
    private EditText phoneField;
    private AppConfigManager appInfoProvider;


    /**
     * This method handles response from API call
     */
    private void handleResponse(Message msgObject) {
        // The dialog is dismissed before any check, and again in the catch block, so every
        // outcome, including a parse failure, closes it.
        try {
            Bundle stateBundle = msgObject.getData();
            boolean bStatus = stateBundle.getBoolean("REQUEST_STATUS");
            String response = stateBundle.getString("RESPONSE");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A failed request or an empty body shows the generic error and skips parsing.
            if (!bStatus || TextUtils.isEmpty(response)) {
                showMessage(getString(R.string.unexpected_error));
                return;
            }
            JSONObject responseObj = new JSONObject(response);
            // Both keys must hold integers; a missing key throws and ends in the generic error
            // below. Success needs status 200 and error 0, so, for example, status 200 with error
            // 1 shows errorMessage instead of the reply's message.
            int error = responseObj.getInt("error");
            int status = responseObj.getInt("status");
            if (status == HttpURLConnection.HTTP_OK && error == 0) {
                String message = responseObj.getString("message");
                // On success, the reply's message replaces messageText, both fields are cleared,
                // the keyboard is hidden and the form panel is shown.
                messageText.setText(message);
                phoneField.setText("");
                emailField.setText("");

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailField.getApplicationWindowToken(), 0);
                showSuccessPanel(false);
                return;
            } else {
                showMessage(errorMessage);
                return;
            }

        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            showMessage(getString(R.string.unexpected_error));
            e.printStackTrace();
        }

    }

    /**
     * Shows the success panel and hides the form panel when bShow is true,
     * and the other way round otherwise.
     */
    private void showSuccessPanel(boolean bShow) {
        if (bShow) {
            formLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
        } else {
            formLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
        }
    }


    /**
     * This method initializes UI components.
     */

    private void initViews() {
        // The form panel starts visible and the success panel hidden. The dialog is not
        // cancelable, so it stays until handleResponse dismisses it.
        successLayout = (RelativeLayout) this.findViewById(R.id.layout_success);
        formLayout = (RelativeLayout) this.findViewById(R.id.layout_trial_form);
        formLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        titleText = (TextView) this.findViewById(R.id.txt_title);
        messageText = (TextView) this.findViewById(R.id.txt_trial_message);
        hintText = (TextView) this.findViewById(R.id.txt_hint);
        payButton = (Button) this.findViewById(R.id.btn_buy_now);
        supportButton = (Button) this.findViewById(R.id.btn_contact_support);
        skipButton = (Button) this.findViewById(R.id.btn_submit);
        emailField = (EditText) this.findViewById(R.id.et_email);
        phoneField = (EditText) this.findViewById(R.id.et_phone);
    }

    /**
     * Checks run in order: empty e-mail, e-mail format, then phone through displayUtils.isValidPhone.
     * Only the first failure is shown. previewCode is "" when the extras lack it, and null when
     * there were no extras at all.
     */
    void submitRegistration() {
        // Both fields are trimmed before validation and sent in trimmed form.
        String mail = emailField.getText().toString().trim();
        String ph = phoneField.getText().toString().trim();
        if (mail.isEmpty()) {
            showMessage(getString(R.string.please_enter_email));
        } else if (!displayUtils.isValidEmail(mail.toString())) {
            showMessage(getString(R.string.please_enter_valid_email));
        } else if (!displayUtils.isValidPhone(ph)) {
            showMessage(getString(R.string.please_enter_valid_phone));
        } else {
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();
            Bundle bundle = new Bundle();
            bundle.putString(getResources().getString(R.string.id_email), mail);
            bundle.putString(getResources().getString(R.string.id_phone), ph);
            bundle.putString(getResources().getString(R.string.preview_activity_preview_code),
                    previewCode);
            // The app details from AppConfigManager are sent as a string.
            bundle.putString("app_details", appInfoProvider.getAppDetails(this).toString());

            // Code 54 is the value FreeTrialHandler routes to handleResponse.
            sendRequest(
                    54, bundle);
        }
    }

    /**
     * Handling back button press inside this activity
     */
    @Override
    public void onBackPressed() {
        // super is never called, so back never closes this screen. From the success panel it
        // returns to the form, and with the form showing it does nothing.
        if (formLayout.getVisibility() != View.VISIBLE) {
            showSuccessPanel(false);
            return;
        }
    }

    /**
     * This method initializes activity objects and data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_trial_expired);
        initViews();
        messenger = new Messenger(new FreeTrialHandler());
        appInfoProvider = AppConfigManager.getInstance();
        // Extras are optional; without them errorMessage stays null.
        if (this.getIntent().getExtras() != null) {
            Bundle b = this.getIntent().getExtras();
            errorMessage = b.getString(getString(R.string.message));
            errorId = b.getString(getString(R.string.id_error_msg));
            errorCode = b.getString(getString(R.string.error_code));
            previewCode = b.getString(getString(R.string.preview_activity_preview_code), "");
        }
        messageText.setText(errorMessage);
        // The pay and support buttons both only show the success panel; submission happens only
        // through skipButton.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSuccessPanel(true);
            }
        });
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSuccessPanel(true);
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // setStatusBarColor exists only from API 21, hence the version check. The toolbar is
        // hidden on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Forwards the request to the bound service together with this screen's messenger.
     */

    @Override
    public void sendRequest(int what, Bundle data) {
        sendServiceRequest(what, data, messenger);
    }

    @Override
    protected void onServiceConnected(ComponentName className,
                                      IBinder service) {
        // Runs the base handling first, then sets the title.
        super.onServiceConnected(className, service);
        setScreenTitle(Html.fromHtml(getString(R.string.title_free_trial_expired)));
    }

    @SuppressLint("HandlerLeak")
    private class FreeTrialHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 54) {
                super.handleMessage(msg);
            } else {
                handleResponse(msg);
            }
        }
    }


}
