/*
 * Shows the contact screen. Once the bound service connects, it asks for a status with request 9.
 * A successful status reply asks for the contact details with request 21 and fetches the page
 * config at the same time. Service replies come back through a Messenger to IncomingHandler on the
 * main thread, which fills the address, email and phone rows or shows a retry error.
 * ConfigResponseObserver sets the title and the note lines. Tapping the phone row calls the number
 * once CALL_PHONE is granted, otherwise it asks for the permission or points to the app settings;
 * tapping the email row opens a mail chooser.
 */
package brirelix.android.app.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ecommerce.plobalapps.shopify.common.GetConfigHandler;

import java.util.HashMap;

import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.common.LogUtil;
import privaza.android.baselib.model.ConfigModel;
import brirelix.android.app.R;
import brirelix.android.app.utils.AnalyticsLogger;

public class ContactUsActivity extends BaseActivity {

    private String savedText = "", savedExtraText = "";
    /**
     * Counts the successful status replies that started a load, and handleStatusMessage stops
     * loading after three. For example, the values 0, 1 and 2 each start a load, and a fourth
     * success finds 3 and does nothing.
     */
    private int retryCount = 0;
    /**
     * Passed as the reply target of every service request, so replies arrive at IncomingHandler;
     * it is created in onCreate, so the handler uses the main thread's looper.
     */
    private Messenger messenger;
    TextView titleText, subtitleText, noteText, emailText;
    LinearLayout phoneSection, addressSection, emailSection, bottomLayout, middleLayout, topLayout;
    LinearLayout phoneContainer, addressContainer, contentLayout;
    /**
     * Set by CallClickListener just before a call is placed or the permission is requested, so
     * callPhone still has the number when the permission result arrives later.
     */
    String phoneNumber = "";
    LayoutInflater inflater;
    private Button actionButton;
    private TextView errorText;
    View errorLayout;
    ProgressBar progressBar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied right after super finishes the activity, so the exit uses these slide animations
        // instead of the default ones.
        overridePendingTransition(privaza.android.baselib.R.anim.anim_slide_no_translate_part,
                privaza.android.baselib.R.anim.anim_slide_out_add_to_cart);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        AnalyticsLogger.log("CntctPg-onCreate");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emailText = (TextView) findViewById(R.id.email_text);
        topLayout = (LinearLayout) findViewById(R.id.top_layout);
        middleLayout = (LinearLayout) findViewById(R.id.middle_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        titleText = (TextView) findViewById(R.id.note_title);
        subtitleText = (TextView) findViewById(R.id.note_subtitle);
        noteText = (TextView) findViewById(R.id.note_text);
        phoneContainer = (LinearLayout) findViewById(R.id.phone_container);
        inflater = getLayoutInflater();

        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        phoneSection = (LinearLayout) findViewById(R.id.phone_section);
        addressSection = (LinearLayout) findViewById(R.id.address_section);
        addressContainer = (LinearLayout) findViewById(R.id.address_container);
        emailSection = (LinearLayout) findViewById(R.id.email_section);
        // The email row opens a mail chooser for whatever address handleContactInfo put in
        // emailText.
        emailSection.setOnClickListener(new EmailClickListener(this));

        errorLayout = findViewById(R.id.connection_error_layout);
        actionButton = (Button) findViewById(R.id.action_button);
        errorText = (TextView) findViewById(R.id.connection_error_text);
        // The retry button on the error layout restarts the flow at the status request.
        actionButton.setOnClickListener(new RetryClickListener(this));

        // Opens the app-private preferences file named after the package.
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // Must exist before the service connects, because sendRequest hands it to every request.
        messenger = new Messenger(new IncomingHandler());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AnalyticsLogger.log("CntctPg-onRequestPermissionsResult-requestCode-" + requestCode);
        switch (requestCode) {
            case 1:
                // An empty grantResults, which the platform delivers when the request is
                // interrupted, matches neither branch and does nothing.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_DENIED) {
                    // shouldShowRequestPermissionRationale exists from API 23. After a denial it
                    // returns false when the system will not show the prompt again, and only then
                    // does the dialog send the user to settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                        LogUtil.log("Debug", "showRationale = " + showRationale);
                        if (!showRationale) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            // The dialog cannot be cancelled, so the only way out is OK, which
                            // opens the app's settings page.
                            builder.setCancelable(false);
                            builder.setTitle(getString(R.string.other_error));
                            builder.setMessage(getString(R.string.permission_dialog_message));
                            builder.setPositiveButton(getString(R.string.Ok), new PermissionRequestListener(this));
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                }
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsLogger.log("CntctPg-onResume");

        // Tracked on every resume, so returning to the screen counts as a new view.
        trackScreenView();
    }

    @SuppressLint("HandlerLeak")
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Status reply to request 9, which StartRunnable or the retry button sent.
                case 9:
                    handleStatusMessage(message);
                    break;

                // Contact-details reply to request 21.
                case 21:
                    handleContactInfo(message);
                    // handleContactInfo catches its own exceptions, so the bar is hidden even when
                    // the reply cannot be parsed.
                    progressBar.setVisibility(View.GONE);
                    break;

                default:
                    super.handleMessage(message);
            }
        }
    }

    /**
     * Reads REQUEST_STATUS from the reply; a missing key reads as false and shows the connection
     * error with the retry button.
     */
    private void handleStatusMessage(Message message) {
        try {
            Bundle bundle = message.getData();
            if (bundle != null) {
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                if (status) {
                    if (retryCount < 3) {
                        // Asks for the contact details and fetches the page config together; their
                        // replies arrive independently, through IncomingHandler and
                        // ConfigResponseObserver.
                        sendRequest(21, null);
                        fetchContactConfig();
                        retryCount = retryCount + 1;
                    }
                } else {
                    // On failure the address and phone rows are hidden, but the email row is left
                    // as it was.
                    addressSection.setVisibility(View.GONE);
                    addressContainer.setVisibility(View.GONE);
                    phoneSection.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(getResources().getString(R.string.check_internet));
                    progressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Get contact info.
     */
    final void fetchContactConfig() {
        Context appContext = ContactUsActivity.this.getApplicationContext();
        // Requests the "contactUs" config with an empty JSON object as its extra argument.
        GetConfigHandler handler =
                new GetConfigHandler(appContext, "contactUs", new JSONObject());
        // subscribeOn moves the request to the IO scheduler wherever it sits in the chain, and
        // observeOn delivers onNext on the main thread, where ConfigResponseObserver changes
        // views.
        handler.sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new ConfigResponseObserver(this));
    }

    final void callPhone() {
        // ACTION_CALL dials directly and needs CALL_PHONE, which is granted by the time either
        // CallClickListener or onRequestPermissionsResult calls this.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(callIntent);
    }

    /**
     * Sends email to emailText.getText().toString() id.
     */
    final void sendEmail() {
        try {
            String emailAddr = emailText.getText().toString();
            // An empty address, as when the config has no email or it was "null", starts nothing.
            if (!TextUtils.isEmpty(emailAddr)) {
                Uri uri = Uri.fromParts("mailto", emailAddr, null);
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Body");
                startActivity(Intent.createChooser(sendIntent, "Send email..."));
            }
        } catch (Exception e) {

        }
    }


    /**
     * Track the view for screen Activity.
     */
    private void trackScreenView() {
        try {
            // The feature object carries the feature name and the screens action, and macros
            // carries the platform; all keys and values come from string resources.
            final JSONObject feature = new JSONObject();
            final String contactUsFeatureName = getString(
                    R.string.tag_analytics_contact_us);
            feature.put(getString(R.string.tag_analytics_feature_name),
                    contactUsFeatureName);
            feature.put(getString(R.string.tag_analytics_action),
                    getString(R.string.tag_analytics_screens));
            final HashMap<String, Object> macros = new HashMap<String, Object>();
            final String platform = getString(
                    R.string.tag_analytics_macro_platform);
            macros.put(platform, getString(R.string.tag_analytics_macro_value_platform));
            AnalyticsTracker.track(macros, feature);
        } catch (Exception e) {
            // A failure to build or send the event is reported with the app id from the session
            // config, and the screen keeps running.
            final String className = ContactUsActivity.class.getSimpleName();
            final ErrorReportTask errorReportTask =
                    new ErrorReportTask(ContactUsActivity.this, e, AppSession.config.getApp_id(),
                            "", className);
            errorReportTask.execute();
        }
    }


    private void handleContactInfo(Message message) {
        try {
            Bundle bundle = message.getData();
            // A missing REQUEST_STATUS reads as false and shows the connection error.
            if (bundle != null) {
                boolean status = bundle.getBoolean("REQUEST_STATUS");
                if (status) {
                    errorLayout.setVisibility(View.GONE);
                    // The details arrive as a JSON string under TAG; a missing or malformed string
                    // throws into the catch, which reports it.
                    JSONObject json = new JSONObject(bundle.getString("TAG"));

                    if (json.has(getResources().getString(R.string.contact_address))) {
                        // Cleared first, so a repeated reply, for example after a retry, replaces
                        // the row instead of adding a second one.
                        addressContainer.removeAllViews();
                        View view = inflater.inflate(R.layout.address_container, null);
                        TextView textView = (TextView) view.findViewById(R.id.address_text);
                        ImageView addrImage = (ImageView) view.findViewById(R.id.address_icon);
                        // The address row reuses the shared row layout with its icon and label
                        // hidden.
                        addrImage.setVisibility(View.GONE);
                        TextView addLabel = (TextView) view.findViewById(R.id.add_label);
                        addLabel.setVisibility(View.GONE);
                        // A JSON null becomes the text "null" through toString, so both that and
                        // an empty value leave the row blank; any other value is rendered as HTML.
                        if (TextUtils.isEmpty(json.get(
                                getResources().getString(R.string.contact_address)).toString()) ||
                                json.get(getResources().getString(R.string.contact_address)).toString().
                                        equals("null")) {
                            textView.setText("");
                        } else {
                            textView.setText(Html.fromHtml(json.get(
                                    getResources().getString(R.string.contact_address)).toString()));
                        }
                        addressContainer.addView(view);
                        addressSection.setVisibility(View.VISIBLE);
                        addressContainer.setVisibility(View.VISIBLE);
                    } else {
                        addressSection.setVisibility(View.GONE);
                        addressContainer.setVisibility(View.GONE);
                    }

                    // A present key always shows the email row, even when it is blank, and
                    // sendEmail then does nothing on a tap.
                    if (json.has(getResources().getString(R.string.customer_email))) {
                        if (TextUtils.isEmpty(json.get(
                                getResources().getString(R.string.customer_email)).toString()) ||
                                json.get(getResources().getString(R.string.customer_email)).toString().
                                        equals("null")) {
                            emailText.setText("");
                        } else {
                            emailText.setText(Html.fromHtml(json.get(
                                    getResources().getString(R.string.customer_email)).toString()));

                        }
                        emailSection.setVisibility(View.VISIBLE);
                    } else {
                        emailSection.setVisibility(View.GONE);
                    }

                    if (json.has(getResources().getString(R.string.contact_number))) {
                        // Cleared the same way as the address, so a repeated reply leaves only one
                        // phone row.
                        phoneContainer.removeAllViews();
                        View view = inflater.inflate(R.layout.address_container, null);
                        TextView textView = (TextView) view.findViewById(R.id.address_text);
                        TextView addLabel = (TextView) view.findViewById(R.id.add_label);
                        addLabel.setVisibility(View.GONE);
                        // Only a non-empty, non-"null" value is set; otherwise the row keeps the
                        // text it was inflated with.
                        if (!TextUtils.isEmpty(json.get(
                                getResources().getString(R.string.contact_number)).toString()) &&
                                !json.get(getResources().getString(R.string.contact_number)).toString().
                                        equals("null")) {
                            textView.setText(Html.fromHtml(json.get(
                                    getResources().getString(R.string.contact_number)).toString()));
                        }
                        RelativeLayout phoneLayout = (RelativeLayout) view.findViewById(R.id.phone_layout);
                        // The listener keeps the TextView and reads its text at tap time, so it
                        // dials whatever the row shows then.
                        phoneLayout.setOnClickListener(new CallClickListener(this, textView));
                        phoneContainer.addView(view);
                        phoneSection.setVisibility(View.VISIBLE);
                        phoneLayout.setVisibility(View.VISIBLE);
                    } else {
                        phoneSection.setVisibility(View.GONE);
                    }
                } else {
                    // On failure the connection error is shown, and the email row is left as it
                    // was.
                    addressSection.setVisibility(View.GONE);
                    addressContainer.setVisibility(View.GONE);
                    phoneSection.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(getResources().getString(R.string.check_internet));
                    progressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception exception) {
            // Parse and view errors are reported with the app id and info from ErrorConstants.
            String className = ContactUsActivity.class.getSimpleName();
            ErrorReportTask errorReportTask = new ErrorReportTask(ContactUsActivity.this, exception,
                    ErrorConstants.appId, ErrorConstants.appInfo,
                    className);
            errorReportTask.execute();
        }
    }

    @Override
    protected void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The loading message shows for about one second, then StartRunnable hides it and sends
        // the status request.
        showProgressMessage(Html.fromHtml(getString(R.string.loading_data)));
        StartRunnable startRunnable = new StartRunnable(this);
        Handler handler = new Handler();
        handler.postDelayed(startRunnable, 1000);
    }

    @Override
    public void sendRequest(int requestCode, Bundle bundle) {
        // Every request carries messenger, so its reply comes back to IncomingHandler.
        sendServiceRequest(requestCode, bundle, messenger);
    }

    /** Asks the service for the shop's status once the loading message has shown; its reply (9) starts the loading. */
    static class StartRunnable implements Runnable {
        private final ContactUsActivity activity;

        StartRunnable(ContactUsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.hideProgress();
            activity.sendRequest(9, new Bundle());
        }
    }

    /** Retries after a failure: hides the error and asks for the shop's status again. */
    static class RetryClickListener implements View.OnClickListener {
        private final ContactUsActivity activity;

        RetryClickListener(ContactUsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.errorLayout.setVisibility(View.GONE);
            // The bar is hidden again when the reply to request 21 arrives, or by
            // handleStatusMessage on failure.
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.sendRequest(9, new Bundle());
        }
    }

    /**
     * Opens the mail chooser for the address shown in the email row.
     */
    static class EmailClickListener implements View.OnClickListener {
        private final ContactUsActivity activity;

        EmailClickListener(ContactUsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.sendEmail();
        }
    }

    /** Calls the number of the tapped row when CALL_PHONE is granted, else asks for it (request 1). */
    static class CallClickListener implements View.OnClickListener {
        private final ContactUsActivity activity;
        private final TextView numberText;

        CallClickListener(ContactUsActivity activity, TextView numberText) {
            this.activity = activity;
            this.numberText = numberText;
        }

        @Override
        public void onClick(View view) {
            // Stored on the activity so that onRequestPermissionsResult can place the call later.
            activity.phoneNumber = numberText.getText().toString();
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                activity.callPhone();
            } else {
                // Request code 1 is the case that onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        }
    }

    /** OK on the "permission denied for good" dialog: opens the app's settings, where it can be granted. */
    static class PermissionRequestListener implements DialogInterface.OnClickListener {
        private final ContactUsActivity activity;

        PermissionRequestListener(ContactUsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // ACTION_APPLICATION_DETAILS_SETTINGS needs a package URI that names this app.
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }

    /**
     * Applies the contactUs page config: its label as the title, and the note (note_title,
     * note_subtitle, note_text), each line hidden when the config has none.
     */
    static class ConfigResponseObserver implements Observer<ConfigModel> {
        private final ContactUsActivity activity;

        ConfigResponseObserver(ContactUsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
        }

        @Override
        public void onNext(ConfigModel configModel) {
            // Starts empty, so a null object1 leaves every optString at "", which hides all three
            // note lines and keeps the current title.
            JSONObject config = new JSONObject();
            try {
                if (configModel.object1 != null) {
                    config = new JSONObject((String) configModel.object1);
                }
            } catch (Exception e) {
                // an unreadable config shows no note
            }
            if (!TextUtils.isEmpty(config.optString("label"))) {
                activity.setScreenTitle(config.optString("label"));
            }
            show(activity.titleText, config.optString("note_title"));
            show(activity.subtitleText, config.optString("note_subtitle"));
            show(activity.noteText, config.optString("note_text"));
        }

        /**
         * For example, an empty note_title sets empty text and hides titleText, while any other
         * value is shown as HTML.
         */
        private static void show(TextView view, String text) {
            view.setText(Html.fromHtml(text));
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onError(Throwable throwable) {
        }

        @Override
        public void onComplete() {
        }
    }
}
