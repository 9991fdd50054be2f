/*
 * Collects an e-mail address, checks it, and asks the bound service to send a password-reset
 * request for it. submitEmail runs from the keyboard's done or Enter action and shows any
 * validation error on the text-input layout. When the device is online, it shows a blocking
 * progress dialog and sends request 52 with this screen's messenger. ForgotPasswordHandler passes
 * the matching reply to handleResponse, which closes the dialog and shows the service's message.
 */
package brirelix.android.app.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import brirelix.android.app.R;

import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
import brirelix.android.app.view.ErrorColorSpan;

public class ForgotPasswordActivity extends BaseActivity {


    private Messenger messenger;
    private ProgressDialog progressDialog = null;
    private EditText emailField;
    private TextView backToLogin;
    private TextInputLayout emailLayout;




    /**
     * Cancels the dialog opened by submitEmail and clears the field only on success. It shows the
     * reply's message whether the request succeeded or not, and any exception is reported through
     * ErrorReportTask.
     */
    private void handleResponse(Message message) {
        try {
            progressDialog.cancel();
            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (status) {
                emailField.setText("");
            }
            showMessage(bundle.getString(getString(R.string.message)));
        } catch (Exception ex) {
            new ErrorReportTask(this, ex,
                    ErrorConstants.appId,
                    ErrorConstants.appInfo,
                    ForgotPasswordActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * Validates the entered e-mail and, when it is valid and the device is online,
     * sends the forgot-password request.
     */
    final void submitEmail() {
        // Surrounding spaces are removed before both checks, which run in order and stop at the
        // first failure: empty, then the platform e-mail pattern. Each error message is colored by
        // an ErrorColorSpan covering its whole text.
        String email = emailField.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            SpannableString errorText = new SpannableString(
                    this.getString(R.string.please_enter_email));
            errorText.setSpan(new ErrorColorSpan(AppSession.errorColor), 0, errorText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emailLayout.setError(errorText);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            SpannableString errorText = new SpannableString(
                    this.getString(R.string.please_enter_valid_email));
            errorText.setSpan(new ErrorColorSpan(AppSession.errorColor), 0, errorText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emailLayout.setError(errorText);

        } else {
            // Valid input hides the keyboard and clears the error before the connectivity check,
            // so an offline attempt also clears it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            emailLayout.setError("");
            if (ConnectivityChecker.isConnected()) {
                progressDialog
                        .setTitle(getResources().getString(R.string.password_reset));
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.show();
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.id_email), email);
                bundle.putString("TAG", getResources().getString(R.string.forgot_password));
                // Code 52 is the value ForgotPasswordHandler routes to handleResponse.
                sendRequest(52, bundle);
            } else {
                showMessage(getResources().getString(R.string.check_internet));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled, and the screen closes only when the returned OTP extra
        // is 10. A missing extra reads as 0 and keeps the screen open.
        if (requestCode == 1) {
            try {
                if (data != null) {
                    if (data.getIntExtra("OTP", 0) == 10) {
                        finish();
                    }
                }
            } catch (Exception ex) {
                new ErrorReportTask(this, ex,
                        ErrorConstants.appId,
                        ErrorConstants.appInfo,
                        ForgotPasswordActivity.class.getSimpleName()).execute();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(2130772025,
                2130772028);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        messenger = new Messenger(new ForgotPasswordHandler());
        // Not cancelable, so the dialog stays up until handleResponse cancels it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        emailField = (EditText) findViewById(R.id.edit_email);
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView tv, int id, KeyEvent event) {
                // IME_NULL is what a hardware keyboard's Enter key reports, so both it and the
                // done action submit. Other actions return false and get default handling.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    submitEmail();
                    return true;
                }
                return false;
            }
        });

        emailLayout = (TextInputLayout) findViewById(R.id.wrapper_email);

        backToLogin = (TextView) findViewById(R.id.button_back_to_login);
        backToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(2130772025,
                        2130772028);
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_forgot_password, menu);
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void sendRequest(int what, Bundle data) {
        sendServiceRequest(what, data, messenger);
    }


    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        setScreenTitle(Html.fromHtml(getString(R.string.forgot_password)));
    }


    @SuppressLint("HandlerLeak")
    private class ForgotPasswordHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 52) {
                handleResponse(msg);
            }
        }
    }


}
