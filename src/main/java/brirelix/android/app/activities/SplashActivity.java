/*
 * Runs the app's splash start-up. It picks the active store and its language, applies the cached
 * client config, asks a background service for fresh client details and then routes to login, an
 * onboarding page or the main menu. The flow is driven by callbacks: onServiceConnected and
 * StoreLoadCallback call loadSavedConfig, whose initialized flag lets proceedAfterInit run from
 * there only once, and service replies arrive as Messages on IncomingHandler through the messenger
 * passed with each sendRequest. navigated is set before each automatic route, so a later response
 * or what-60 reply does not route again. Push token registration, Intercom sign-in, deferred app
 * links and a LimeSpot customer sync run alongside this flow.
 */
package brirelix.android.app.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.facebook.applinks.AppLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import brirelix.android.app.R;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.operations.limespot.LimeSpotCustomerSync;
import ecommerce.plobalapps.shopify.operations.onboarding.OnboardingScriptLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.common.LogUtil;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.common.FcmRegistrationManager;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LanguageModel;
import privaza.android.baselib.model.StoreModel;
import privaza.android.baselib.utils.SharedPreferenceUtility;

import brirelix.android.app.MainMenuTypeSeven;
import brirelix.android.app.MainMenuTypeThree;
import brirelix.android.app.services.DeviceRegistrationTask;
import brirelix.android.app.services.StoreListLoader;
import brirelix.android.app.helpers.AppConfigManager;
import brirelix.android.app.util.PushNotificationHelper;

public class SplashActivity extends BaseActivity {
    /**
     * Singleton from AppConfigManager.getInstance. It tells whether a saved config exists,
     * supplies the app details sent with request 1 and stores the ecommerce dependency block.
     */
    AppConfigManager appConfig;
    /**
     * Editor for prefs. Each write through it is followed by commit, which writes synchronously,
     * so values are stored before the next step reads them.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Preferences file named after the package. It holds the cached client-details response, its
     * modified_date and first_launch, and is separate from the inherited preferences, which hold
     * onboarding, language and LimeSpot values.
     */
    private SharedPreferences prefs;
    private Messenger messenger;
    /**
     * Set to true just before an automatic call to routeToNextScreen. handleApiResponse and
     * onNavigateMessage check it, so a later response or what-60 reply does not route a second
     * time.
     */
    private boolean navigated = false;
    /**
     * Becomes true after the first loadSavedConfig call that finds an app identifier. Later calls,
     * such as the one from StoreLoadCallback, still re-apply the cached config but skip
     * proceedAfterInit.
     */
    boolean initialized = false;
    /**
     * Holds theme_json.show_logo_on_splash; "1" shows the logo and any other value hides it.
     */
    private String logoSetting = "1";
    /**
     * Becomes true once customer account settings are stored and is never reset here. Together
     * with a saved config, it lets proceedAfterInit route without waiting for the network reply.
     */
    private boolean hasAccountSettings = false;
    private String TAG=SplashActivity.class.getSimpleName();
    /**
     * Push token, filled in onCreate from appHelper and later by TokenFetchTask on its background
     * thread.
     */
    String fcmToken;
    private ImageView logoView;
    View errorLayout;
    private Button retryButton;
    private TextView statusText;
    ProgressBar progressBar;
    private TextView errorText;
    private View unavailableView;

    /**
     * Starts the network phase. When online, it always sends request 1 with the app details, and
     * replies with what 1 are handled by handleResponseMessage. If a saved config and account
     * settings are both present, it does not wait for that reply: it routes now, or first asks for
     * rates with request 60. When offline, it routes on the saved config, or shows the
     * check-internet error with its retry button.
     */
    final void proceedAfterInit() {
        boolean configAvailable = appConfig.hasSavedConfig(getApplicationContext());
        if (!TextUtils.isEmpty(Utility.getInstance(SplashActivity.this).getCustomerAccountSettings())) {
            hasAccountSettings = true;
        }
        if (ConnectivityChecker.isConnected()) {
            Bundle requestData = new Bundle();
            requestData.putString("app_details", appConfig.getAppDetails(getApplicationContext()).toString());
            sendRequest(1, requestData);
            if (configAvailable && hasAccountSettings) {
                // A selected currency with rate 0 has no rate yet, so navigation waits for request
                // 60. With rate 0, request 60 is sent and a what-60 reply routes through
                // onNavigateMessage. With rate 1.25, or with no currency selected, it routes at
                // once.
                boolean isRateLoading = AppSession.config.getSelectedCurrency() != null && AppSession.config.getSelectedCurrency().getRate() == 0;
                if (isRateLoading) {
                    sendRequest(60, new Bundle());
                } else {
                    // Set before routing, so the pending response in handleApiResponse sends
                    // request 60 instead of routing again.
                    navigated = true;
                    routeToNextScreen();
                }
            }
        } else {
            if (configAvailable) {
                navigated = true;
                routeToNextScreen();
            } else {
                // Offline without a saved config there is nothing to start. The error layout's
                // retry button calls proceedAfterInit again.
                statusText.setText(getResources().getString(R.string.check_internet));
                errorLayout.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does anything only when Google Play services reports SUCCESS. With no token yet,
     * fetchPushToken starts TokenFetchTask, which registers the token itself once it has one. This
     * method registers here only if fcmToken is non-empty after that call.
     */
    private void registerPushToken() {
        int gApiResultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (gApiResultCode == ConnectionResult.SUCCESS) {
            if (TextUtils.isEmpty(fcmToken)) {
                fcmToken = fetchPushToken();
            }
            try {
                if (!TextUtils.isEmpty(fcmToken)) {
                    FcmRegistrationManager.getInstance(SplashActivity.this).pushFcmRegistrationId(fcmToken, true);
                    PushNotificationHelper.Companion.registerToken(SplashActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the cached client-details response; the value is empty when none has been saved, and
     * applyAppConfig ignores an empty value. The start proper runs only on the first call that
     * finds an app identifier. It is called from onServiceConnected and from StoreLoadCallback, so
     * it can run twice per start.
     */
    final void loadSavedConfig() {
        String clientJson = prefs.getString(getResources().getString(R.string.review_client_details), "");
        applyAppConfig(clientJson);
        // Without an app identifier nothing proceeds and initialized stays false, so a later call
        // can still start.
        if (!initialized&&!TextUtils.isEmpty(appHelper.getAppIdentifier(getApplicationContext()))) {
            proceedAfterInit();
            onStartupComplete();
            initialized = true;
        }
    }

    /**
     * if the user's info is available then registers user with Intercom
     * else he/she will be registered as an unidentified Intercom user
     */
    private void registerIntercomUser() {
        try {
            Utility utility = Utility.getInstance(SplashActivity.this);
            // "ID" and "EMAIL" come from Utility's key-value store; an empty ID registers an
            // unidentified Intercom user.
            String userId = utility.getKeyValuePair("ID");
            if (TextUtils.isEmpty(userId)) {
                Intercom.client().registerUnidentifiedUser();
            } else {
                Registration registration = Registration.create().withUserId(userId)
                        .withEmail(utility.getKeyValuePair("EMAIL"));
                Intercom.client().registerIdentifiedUser(registration);
            }
            Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
            // PrefetchThread is started here only if registration did not throw; an exception
            // skips it and is reported instead.
            startBackgroundWork();
        } catch (Exception e) {
            new ErrorReportTask(SplashActivity.this, e, ErrorConstants.appId, ErrorConstants.apiKey, SplashActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * Opens the main menu and ends the splash. Menu type "7" selects MainMenuTypeSeven, and any
     * other value, or none, uses MainMenuTypeThree. Deep-link input from the splash intent is
     * passed along: the data URI (possibly set by DeferredAppLinkHandler), a target_url and the
     * live_streaming_redirect flag.
     */
    final void launchMainActivity() {
        Intent i = new Intent(SplashActivity.this, MainMenuTypeThree.class);
        String menuType = AppSession.config.getMenu_type();

        if (!TextUtils.isEmpty(menuType) && menuType.equalsIgnoreCase("7")) {
            i = new Intent(SplashActivity.this, MainMenuTypeSeven.class);
        }

        i.putExtra("feature_json", appHelper.getFeatureJson(AppSession.config.getStart_feature()));
        Intent intent = getIntent();
        if (intent != null) {
            Uri targetUri = intent.getData();
            if (targetUri != null) {
                i.setData(targetUri);
            }
            try {
                String targetUrl = "";
                // An al_applink_data extra takes precedence: when it is present, a plain
                // target_url extra is not read, even if the bundle has no target_url. For example,
                // a bundle without target_url plus a target_url extra leaves targetUrl as "", and
                // nothing is forwarded.
                if (intent.hasExtra("al_applink_data")) {
                    Bundle appLinkData = intent.getBundleExtra("al_applink_data");
                    if (appLinkData.containsKey("target_url")) {
                        targetUrl = appLinkData.getString("target_url");
                    }
                } else if (intent.hasExtra("target_url")) {
                    targetUrl = intent.getStringExtra("target_url");
                }
                if (!TextUtils.isEmpty(targetUrl)) {
                    i.putExtra("target_url", targetUrl);
                }
                if (intent.hasExtra("live_streaming_redirect")) {
                    i.putExtra("live_streaming_redirect", intent.getBooleanExtra("live_streaming_redirect", false));
                }
            } catch (Exception e) {
                new ErrorReportTask(SplashActivity.this, e, ErrorConstants.appId, ErrorConstants.apiKey, SplashActivity.class.getSimpleName()).execute();
            }
        }
        // Intercom is registered and AppSession.isReady is set before the main menu starts.
        registerIntercomUser();
        AppSession.isReady = true;
        startActivity(i);
        // finish and overridePendingTransition follow startActivity directly, as the platform
        // requires, so the enter and leave animations apply to this switch.
        finish();
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);

    }

    /**
     * Each call starts a new PrefetchThread; both registerIntercomUser and TokenFetchTask call it.
     */
    private void startBackgroundWork() {
        new PrefetchThread(this).start();
    }

    /**
     * Decides where the start goes, using only the first entry of AppSession.integrations.
     * "loginscreen" opens LoginActivity for result 201 when no user is logged in. "webview" may
     * show an onboarding page. Anything else, or no integrations, opens the main menu. Requests 14
     * and 61 are sent first with null bundles on every call, including the call after login.
     */
    private void routeToNextScreen() {
        boolean openLogin = false;
        boolean openWebview = false;
        sendRequest(14, null);
        sendRequest(61, null);
        if (AppSession.integrations.size() > 0) {
            IntegrationsModel integrationsModel = AppSession.integrations.get(0);
            if (integrationsModel.getId().equals("loginscreen")) {
                openLogin = !Utility.getInstance(SplashActivity.this).IsUserLoggedIn();
            } else if (integrationsModel.getId().equals("webview")) {
                /******
                 * this is implemented to open webview screen for onboarding process
                 *
                 * */

                boolean show_onboarding = false;
                String url = "", display = "";
                try {
                    JSONObject data_object = (JSONObject) integrationsModel.getDetailsObject();
                    if (!data_object.isNull("script")) {
                        JSONObject data_scripts = data_object.getJSONObject("script");
                        // "show_onbording" holds the display value saved by OnboardingUrlCallback;
                        // empty means the page has not been shown yet.
                        String onboarding_value = preferences.getString("show_onbording", "");
                        if (data_scripts.has("url")) {
                            url = data_scripts.getString("url");
                        }
                        if (data_object.has("display")) {
                            display = data_object.getString("display");
                        }
                        // "every_launch" shows the page on each start. "first_launch" shows it
                        // only while show_onbording is empty. Any other value, or a null script,
                        // shows nothing. For example, display "first_launch" with a stored
                        // "first_launch" means no onboarding, and the main menu opens.
                        if (!TextUtils.isEmpty(display) && display.equalsIgnoreCase("every_launch")) {
                            show_onboarding = true;
                        } else if (!TextUtils.isEmpty(display) && display.equalsIgnoreCase("first_launch")) {
                            if (TextUtils.isEmpty(onboarding_value)) {
                                show_onboarding = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Malformed details, such as a script that is not an object, mean no
                    // onboarding, and the main menu opens below.
                    show_onboarding = false;
                }
                if (show_onboarding) {
                    // from here on the onboarding flow takes care of navigation
                    openWebview = true;
                    try {
                        // With no URL or no connection the main menu opens at once. Otherwise
                        // OnboardingUrlCallback, observed on the main thread, opens it on both
                        // success and failure.
                        if (!TextUtils.isEmpty(url) && ConnectivityChecker.isConnected()) {
                            new OnboardingScriptLoader(url)
                                    .execute().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                                    .subscribe(new OnboardingUrlCallback(this, url, display));
                        } else {
                            launchMainActivity();
                        }
                    } catch (Exception e) {
                    }
                }

            } else {
                openLogin = false;
            }
        } else {
            openLogin = false;
        }
        // openLogin is set only on the loginscreen branch and openWebview only on the webview
        // branch, so at most one is true.
        if (openLogin) {
            Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
            loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), "Splash Screen");
            loginIntent.putExtra("is_guest_login", false);
            // Request code 201 ties the login result back to onActivityResult.
            startActivityForResult(loginIntent, 201);
        } else {
            // When openWebview is true, opening the main menu is left to the onboarding branch
            // above.
            if (!openWebview) {
                launchMainActivity();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 201 is handled. A login extra of 10 routes again, and IsUserLoggedIn is
        // checked once more there. Any other value, or no result intent, finishes the splash and
        // ends the process with System.exit(0).
        if (requestCode == 201) {
            if (data != null) {
                int status = data.getIntExtra("login", 0);
                if (status == 10) {
                    // 10 = logged in
                    routeToNextScreen();
                } else {
                    // non 10== exit from the app
                    finish();
                    System.exit(0);
                }
            } else {
                finish();
                System.exit(0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Sets the static MainMenuTypeThree.isHomeVisible flag to true on each splash creation.
        MainMenuTypeThree.isHomeVisible = true;

        appConfig = AppConfigManager.getInstance();
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Created in onCreate on the main thread, so handleMessage runs there. Every sendRequest
        // passes this messenger.
        messenger = new Messenger(new IncomingHandler());
        // An exception from appHelper.init is ignored, and the start goes on.
        try {
            appHelper.init();
        } catch (Exception e) {

        }
        // Token stored by an earlier start, or empty; registerPushToken fetches one when it is
        // empty.
        fcmToken = appHelper.getFcmToken();
        registerPushToken();
        LogUtil.log("RegisterActivity", "GCM RegId: " + fcmToken);
        logoView = (ImageView) findViewById(R.id.imageView);
        errorLayout = findViewById(R.id.error_layout);
        retryButton = (Button) findViewById(R.id.button_retry);
        statusText = (TextView) findViewById(R.id.Textview_status);
        progressBar = findViewById(R.id.progress_bar);
        unavailableView = findViewById(R.id.socialNoContentLayout);
        errorText = (TextView) findViewById(R.id.Textview_information);
        // The listener keeps this activity and re-runs proceedAfterInit on click.
        retryButton.setOnClickListener(new RetryClickListener(this));

        // -1 means "never stored". The first start saves the current time in whole seconds, and
        // later starts leave the value unchanged. For example, 90,500 ms is stored as 90.
        long firstLaunch = prefs.getLong("first_launch", -1);
        if (firstLaunch == -1) {
            Date date = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            prefsEditor.putLong("first_launch", TimeUnit.MILLISECONDS.toSeconds(cal.getTimeInMillis()));
            prefsEditor.commit();
        }

        try {
            // The deferred link arrives later through DeferredAppLinkHandler. It only sets the
            // intent data, which launchMainActivity forwards only if the data is set before the
            // main menu opens.
            AppLinkData.fetchDeferredAppLinkData(SplashActivity.this, new DeferredAppLinkHandler(this));
        } catch (Exception e) {
            new ErrorReportTask(SplashActivity.this, e, ErrorConstants.appId, ErrorConstants.apiKey, SplashActivity.class.getSimpleName()).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // toolbar comes from BaseActivity and is hidden each time this activity starts.
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Dispatches service replies by what: 1 is a client-details response, 42 is retry and 60 is
     * navigate. Other codes go to Handler's default handling.
     */
    @SuppressLint("HandlerLeak")
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleResponseMessage(msg);
                    break;
                case 42:
                    onRetryMessage(msg);
                    break;
                case 60:
                    onNavigateMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Reads REQUEST_STATUS and RESPONSE from the reply data. On success the response is processed
     * and cached, the customer-account setting is checked and a LimeSpot sync may start. On
     * failure the response is processed without caching, so an empty one falls back to the cached
     * copy.
     */
    private void handleResponseMessage(Message msg) {
        Bundle bundle = msg.getData();
        boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");

        if (requestStatus == true) {
            try {
                String response = bundle.getString("RESPONSE");
                handleApiResponse(response, true);

                // An empty customer_account setting sends request 42 with the same reply bundle.
                // The "disabled" value logs out locally and clears checkout and customer data.
                if (TextUtils.isEmpty(AppSession.config.getCustomer_account())) {
                    sendRequest(42, bundle);
                } else if (AppSession.config.getCustomer_account().equals(getString(R.string.disabled))) {
                    /**
                     * Need to force logout
                     * if any customer is already exists
                     * and that one is not wanting in the api
                     */
                    Utility.getInstance(getApplicationContext()).logoutLocally();
                    SDKUtility.getInstance(getApplicationContext()).clearCheckOut();
                    SDKUtility.getInstance(getApplicationContext()).clearCustomer();

                }
                // trigger sync social customer
                if (AppSession.Limespot.enabled) {
                    long currentTimeMillis = System.currentTimeMillis();
                    long previousTime = preferences.getLong("LIMESPOTEXPIRE_DATE", 0);
                    // A sync is needed unless a token exists and its stored expiry lies ahead. For
                    // example, token "t" with an expiry 60000 ms from now skips the sync. An empty
                    // token, or an expiry that has passed (0 when never stored), syncs.
                    boolean syncTime = !((!TextUtils.isEmpty(AppSession.Limespot.token)) && currentTimeMillis < previousTime);
                    if (syncTime) {
                        // The static flag is set before the sync starts, so later replies in this
                        // process start no other sync while the flag stays true.
                        if (!AppSession.Limespot.syncStarted) {
                            AppSession.Limespot.syncStarted = true;
                            // The result is handled on the main thread by LimeSpotSyncObserver,
                            // which ignores errors.
                            new LimeSpotCustomerSync(getApplicationContext()).execute()
                                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                                    .subscribe(new LimeSpotSyncObserver(this));
                        }
                    }
                }
            } catch (Exception e) {
                new ErrorReportTask(SplashActivity.this, e, ErrorConstants.appId, ErrorConstants.apiKey, SplashActivity.class.getSimpleName()).execute();
            }
        } else {
            String response = bundle.getString("RESPONSE");
            handleApiResponse(response, false);
        }

    }

    /**
     * Applies a client-details JSON to the running app; an empty string is ignored, with no reset.
     * Otherwise appHelper.resetConfig runs first. If dependency_json exists, its ecomm.platform is
     * set and the ecomm block is saved. Then theme_json.show_logo_on_splash toggles the logo. A
     * missing app, ecomm or theme_json object throws, and the exception is reported.
     */
    private void applyAppConfig(String appConfigServiceResponse) {
        try {
            if (TextUtils.isEmpty(appConfigServiceResponse)) {
                // nothing to do
                return;
            }
            appHelper.resetConfig();
            JSONObject json = new JSONObject(appConfigServiceResponse);
            JSONObject appObject = json.getJSONObject("app");
            if (appObject.has("dependency_json")) {
                JSONObject dependJson = appObject.getJSONObject("dependency_json");
                JSONObject ecommDepend = dependJson.getJSONObject("ecomm");
                String api = ecommDepend.getString("platform");
                AppSession.config.setPlatform(api);
                appConfig.saveEcommerceConfig(getApplicationContext(), ecommDepend);
            }
            JSONObject themeObject = appObject.getJSONObject("theme_json");
            if (themeObject.has("show_logo_on_splash")) {
                logoSetting = themeObject.getString("show_logo_on_splash");
                if (logoSetting.equals("1")) {
                    logoView.setVisibility(View.VISIBLE);
                } else {
                    logoView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(SplashActivity.this, e, ErrorConstants.appId, ErrorConstants.apiKey, SplashActivity.class.getSimpleName()).execute();
        }
    }

    final void onStartupComplete() {
    }

    /**
     * Shows the error layout with the given message and hides the logo and spinner; any failure is
     * reported.
     */
    private void showError(String errorMessage) {
        try {
            statusText.setText(errorMessage);
            errorLayout.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            new ErrorReportTask(SplashActivity.this, e, ErrorConstants.appId, ErrorConstants.apiKey, SplashActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * Returns the token appHelper holds now. The fresh token is fetched by a background AsyncTask
     * and written into fcmToken later, so the return value can still be empty.
     */
    public String fetchPushToken() {
        fcmToken = appHelper.getFcmToken();
        new TokenFetchTask().execute();
        return fcmToken;
    }

    /**
     * Does all token work off the main thread: it enables FCM auto-init, reads the token,
     * registers it with FcmRegistrationManager and PushNotificationHelper, starts a PrefetchThread
     * and saves the token in appHelper. An exception silently stops the remaining steps, and the
     * returned value is not used.
     */
    private class TokenFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... voids) {
            try {
                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                Log.e("Token", "" + FirebaseInstanceId.getInstance().getToken());
                SplashActivity.this.fcmToken = FirebaseInstanceId.getInstance().getToken();
                FcmRegistrationManager.getInstance(SplashActivity.this).pushFcmRegistrationId(SplashActivity.this.fcmToken, true);
                startBackgroundWork();
                PushNotificationHelper.Companion.registerToken(SplashActivity.this);
                SplashActivity.this.appHelper.saveFcmToken(SplashActivity.this.fcmToken);
            } catch (Exception e) {
            }
            return SplashActivity.this.fcmToken;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Processes a client-details response. An empty response falls back to the cached one,
     * processed without caching, or shows the base-URL error when there is no cache. Otherwise
     * status and error choose the case: 200/0 caches when asked, applies the config and routes;
     * 404/1 shows the unavailable view; 426/1 does nothing; any other pair shows the message with
     * retry. A missing error, message or status field throws, and the exception is only reported.
     */
    private void handleApiResponse(String clientDetailsResponse, boolean isCacheable) {
        try {
            if (TextUtils.isEmpty(clientDetailsResponse)) {
                String previousCacheResult = prefs.getString(getResources().getString(R.string.review_client_details), "");
                if (!TextUtils.isEmpty(previousCacheResult)) {
                    //to show previous cached result
                    handleApiResponse(previousCacheResult, false);
                } else {
                    // handle null response
                    String message = getResources().getString(R.string.base_url_failure);
                    showError(message);
                }
            } else {
                JSONObject clientDetailsObject = new JSONObject(clientDetailsResponse);
                int error = clientDetailsObject.getInt("error");
                String message = clientDetailsObject.getString("message");
                int status = clientDetailsObject.getInt("status");
                // mac_id, when present, is stored in appHelper.
                if (clientDetailsObject.has("mac_id")) {
                    String macAddress = clientDetailsObject.getString("mac_id");
                    appHelper.setMacId(macAddress);
                }
                String fcmToken = appHelper.getFcmToken();
                String deviceId = appHelper.getDeviceId();
                // Device registration is tried on each non-empty response, whatever its status,
                // while the device is unregistered and both the token and device id are known.
                if (!appHelper.isDeviceRegistered()) {
                    if (!TextUtils.isEmpty(fcmToken)&&!TextUtils.isEmpty(deviceId)) {
                        new DeviceRegistrationTask(getApplicationContext(), fcmToken, deviceId).execute();
                    }
                }
                if (status == HttpURLConnection.HTTP_OK && error == 0) {
                    boolean configureApp = true;
                    // Only fresh replies are cached. When modified_date is present, an unchanged
                    // date skips saving, the broadcast and re-applying the config. For example,
                    // saved "a" and new "a" sets configureApp to false, while new "b" is saved and
                    // broadcast. Without modified_date the response is always saved and broadcast.
                    if (isCacheable) {
                        //save result
                        JSONObject appObject = clientDetailsObject.getJSONObject("app");
                        if (appObject.has("modified_date")) {
                            String newModifiedDate = appObject.getString("modified_date");
                            String prefModifiedDate = prefs.getString("modified_date", "");
                            if (!newModifiedDate.equals(prefModifiedDate)) {
                                // The response is stored under the same key that loadSavedConfig
                                // and the empty-response fallback read.
                                prefsEditor.putString(getResources().getString(R.string.review_client_details), clientDetailsResponse);
                                prefsEditor.putString("modified_date", newModifiedDate);
                                prefsEditor.commit();
                                // Send Broadcast to re-initialize app
                                Intent intent = new Intent("init_update_broadcast");
                                LocalBroadcastManager.getInstance(getApplicationContext())
                                        .sendBroadcast(intent);
                            } else {
                                configureApp = false;
                            }
                        } else {
                            // No modified_date to compare, so each successful fresh reply
                            // overwrites the cache and is broadcast.
                            prefsEditor.putString(getString(R.string.review_client_details), clientDetailsResponse);
                            prefsEditor.commit();
                            // Send Broadcast to re-initialize app
                            Intent intent = new Intent("init_update_broadcast");
                            LocalBroadcastManager.getInstance(getApplicationContext())
                                    .sendBroadcast(intent);
                        }

                    }

                    if (configureApp) {
                        //setup
                        applyAppConfig(clientDetailsResponse);
                    }
                    // If not yet navigated, it routes now or waits for rates. If already
                    // navigated, request 60 is still sent, and its reply finds navigated set, so
                    // onNavigateMessage does not route again.
                    if (!navigated) {

                        boolean isRateLoading = AppSession.config.getSelectedCurrency() != null && AppSession.config.getSelectedCurrency().getRate() == 0;
                        if (isRateLoading) {
                            sendRequest(60, new Bundle());
                        } else {
                            navigated = true;
                            routeToNextScreen();
                        }
                    } else {
                        // the message handler takes care of navigation
                        sendRequest(60, new Bundle());
                    }

                } // special handling for disabled app
                else if (status == HttpURLConnection.HTTP_NOT_FOUND && error == 1) {
                    // Clears the platform and shows the unavailable view with the server's
                    // message, instead of errorLayout.
                    AppSession.config.setPlatform("");
                    unavailableView.setVisibility(View.VISIBLE);
                    logoView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    errorText.setText(message);
                } else if (status == 426 && error == 1) {
                    // 426 - reserved for upgrading the app
                } else {
                    // showing error eitherway

                    showError(message);
                }
            }
        } catch (Exception e) {
            try {
                // Reporting is wrapped again, so a failure of the first report is reported with
                // the class name taken from SplashActivity.
                new ErrorReportTask(this, e, ErrorConstants.appId, ErrorConstants.apiKey, getClass().getSimpleName()).execute();
            } catch (Exception ex) {
                new ErrorReportTask(SplashActivity.this, ex, ErrorConstants.appId, ErrorConstants.apiKey, SplashActivity.class.getSimpleName()).execute();
            }
        }
    }

    @Override
    public void sendRequest(int actionId, Bundle bundle) {
        // Each request carries this activity's messenger, so replies reach IncomingHandler.
        sendServiceRequest(actionId, bundle, messenger);
    }

    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        // Runs when the service connection is reported. It looks up the saved selected store by
        // app_id in the saved store list. A match sets the error-report ids, may apply the store's
        // language and then starts from the cache at once. In either case a fresh store list is
        // loaded on an io thread and handed to StoreLoadCallback with the found index, or -1 when
        // nothing matched.
        try {
            SharedPreferenceUtility store = SharedPreferenceUtility.getInstance();
            String storeJsonStr = store.getString(SplashActivity.this, "MULTI_STORE_DB",
                    "MULTI_STORE_LIST_SELECTED", "");
            // Defaults to true, so the store language keeps being applied until applyStoreLanguage
            // turns this off at its relaunch.
            boolean updateLanguage = preferences.getBoolean(AppSession.PrefKeys.APPLY_STORE_LANGUAGE, true);
            int selectedIndex = -1;
            if (!TextUtils.isEmpty(storeJsonStr)) {
                JSONObject currentStore = new JSONObject(storeJsonStr);
                String selectedID = currentStore.getString("app_id");
                String storeList = store.getString(SplashActivity.this, "MULTI_STORE_DB",
                        "MULTI_STORE_LIST", "");
                ArrayList<StoreModel> storeArrayList = StoreListLoader.Companion.parseStores(storeList);
                // Linear search by app_id; the first match wins and ends the loop.
                for (int i = 0; i < storeArrayList.size(); i++) {
                    StoreModel storeModel = storeArrayList.get(i);
                    if (storeModel.getApp_id().equals(selectedID)) {
                        selectedIndex = i;
                        ErrorConstants.appId= storeModel.getApp_id();
                        ErrorConstants.apiKey= storeModel.getApi_key();
                        if (updateLanguage) {
                            applyStoreLanguage(storeModel);
                        }
                        break;
                    }
                }
            }
            // A relaunch in the store's language leaves the start to the new splash.
            if (selectedIndex != -1 && !isFinishing()) {
                loadSavedConfig();
            }

            StoreListLoader.Companion.loadStores(getApplicationContext())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new StoreLoadCallback(this, selectedIndex, store));


        } catch (Exception e) {
            new ErrorReportTask(SplashActivity.this, e, ErrorConstants.appId, ErrorConstants.apiKey, SplashActivity.class.getSimpleName()).execute();
            // If anything throws, such as a malformed saved store, the exception is reported and
            // the start goes on from the cache. When the throw comes before the store-list load,
            // that load is not started.
            loadSavedConfig();
        }
    }

    /**
     * Picks the UI language from the store's languages JSON array when none is selected yet. The
     * first entry flagged default is taken: if its code is not "en" and matches an installed
     * LanguageModel's country code, it is saved as multi_language, the store-language switch is
     * turned off and the activity relaunches. Otherwise the first array entry becomes the selected
     * language without a relaunch. A null store or empty languages does nothing, and exceptions
     * are ignored.
     */
    public void applyStoreLanguage(StoreModel selectedStore) {
        if (selectedStore != null) {
            try {
                LanguageModel preSelectedLanguage = appHelper.getSelectedLanguage();
                String selectedLanguages = selectedStore.getLanguages();
                if (!TextUtils.isEmpty(selectedLanguages)) {
                    if (preSelectedLanguage == null) {
                        // language not assigned

                        JSONArray all_languages = new JSONArray(selectedLanguages);
                        boolean defaultSelected = false;
                        for (int i = 0; i < all_languages.length(); i++) {
                            JSONObject lang_obj = all_languages.getJSONObject(i);
                            if (lang_obj.has("default") && lang_obj.getBoolean("default")) {
                                String selectedCode = lang_obj.getString("code");
                                // For example, a default "de" with an installed "de" model is
                                // saved and causes a relaunch. A default "en", or a code with no
                                // installed model, falls through to the first-entry fallback
                                // below.
                                if (!TextUtils.isEmpty(selectedCode) && !selectedCode.equalsIgnoreCase("en")) {
                                    ArrayList<LanguageModel> allLanguages = appHelper.getLanguages();
                                    for (int j = 0; j < allLanguages.size(); j++) {
                                        LanguageModel languageModel = allLanguages.get(j);
                                        if (selectedCode.equalsIgnoreCase(languageModel.getCountry_code())) {
                                            SharedPreferences.Editor editor = preferences.edit();
                                            if (lang_obj.has("language_namespace")) {
                                                languageModel.setLanguage_namespace(lang_obj.getString("language_namespace"));
                                            }
                                            editor.putString("multi_language", languageModel.toString());
                                            editor.putBoolean(AppSession.PrefKeys.APPLY_STORE_LANGUAGE, false);
                                            editor.commit();
                                            // relaunch this activity
                                            defaultSelected = true;
                                            // The relaunch reuses this activity's intent, so
                                            // deep-link data and extras carry over to the new
                                            // splash.
                                            Intent intent = getIntent();
                                            finish();
                                            startActivity(intent);
                                            break;
                                        }
                                    }
                                }
                                // only the first default language is considered
                                break;
                            }
                        }
                        // The fallback builds a bare LanguageModel from only the code and an
                        // optional namespace.
                        if (!defaultSelected && all_languages.length() > 0) {
                            // fall back to the first language
                            JSONObject lang_obj = all_languages.getJSONObject(0);
                            String selectedCode = lang_obj.getString("code");
                            LanguageModel languageModel = new LanguageModel();
                            languageModel.setCountry_code(selectedCode);
                            if (lang_obj.has("language_namespace")) {
                                languageModel.setLanguage_namespace(lang_obj.getString("language_namespace"));
                            }
                            appHelper.setSelectedLanguage(languageModel);
                        }

                    } else {
                        // A language already selected is set again as it is.
                        appHelper.setSelectedLanguage(preSelectedLanguage);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    private void onRetryMessage(Message msg) {
    }

    /**
     * Handles the reply to request 60: it routes unless a route has already started, and
     * exceptions are ignored.
     */
    private void onNavigateMessage(Message msg) {
        try {
            if (!navigated) {
                navigated = true;
                routeToNextScreen();
            }
        } catch (Exception e) {

        }

    }

    /** Builds the Storefront client in the background, so the first product screen finds it ready. */
    static class PrefetchThread extends Thread {
        PrefetchThread(SplashActivity activity) {
            super("PrefetchThread");
        }

        @Override
        public void run() {
            // Only the side effect of building the client is needed; the returned value is
            // dropped.
            SDKUtility.getNoCacheGraphClient();
        }
    }

    /** Retries the start after an error: shows the logo and spinner again and asks for the config. */
    static class RetryClickListener implements View.OnClickListener {
        private final SplashActivity activity;

        RetryClickListener(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Undoes showError's view changes, then calls proceedAfterInit directly, bypassing
            // loadSavedConfig and its initialized flag, so request 1 is sent again.
            activity.errorLayout.setVisibility(View.GONE);
            activity.logoView.setVisibility(View.VISIBLE);
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.proceedAfterInit();
        }
    }

    /**
     * Takes the fresh store list: saves it, selects the first store when none is selected yet (its
     * ids go to error reports, its default language is applied once), then loads the saved config.
     * A list that can't be loaded still lets the start go on.
     */
    static class StoreLoadCallback implements Observer<String> {
        private final SplashActivity activity;
        private final int selectedIndex;
        private final SharedPreferenceUtility store;

        StoreLoadCallback(SplashActivity activity, int selectedIndex, SharedPreferenceUtility store) {
            this.activity = activity;
            this.selectedIndex = selectedIndex;
            this.store = store;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(String storeList) {
            try {
                store.putString(activity, "MULTI_STORE_DB", "MULTI_STORE_LIST", storeList);
                ArrayList<StoreModel> stores = StoreListLoader.Companion.parseStores(storeList);
                // -1 means onServiceConnected found no saved selection. The first store of the
                // fresh list then becomes the selection, stored as the raw JSON object at index 0.
                if (selectedIndex == -1 && !stores.isEmpty()) {
                    StoreModel selected = stores.get(0);
                    store.putString(activity, "MULTI_STORE_DB", "MULTI_STORE_LIST_SELECTED",
                            new JSONArray(storeList).getJSONObject(0).toString());
                    ErrorConstants.appId = selected.getApp_id();
                    ErrorConstants.apiKey = selected.getApi_key();
                    // Applying the language can relaunch the splash; the isFinishing check below
                    // then keeps this instance from starting.
                    if (activity.preferences.getBoolean(AppSession.PrefKeys.APPLY_STORE_LANGUAGE, true)) {
                        activity.applyStoreLanguage(selected);
                    }
                }
            } catch (Exception e) {
                new ErrorReportTask(activity, e, ErrorConstants.appId, ErrorConstants.apiKey, SplashActivity.class.getSimpleName()).execute();
            }
            if (!activity.isFinishing()) {
                activity.loadSavedConfig();
            }
        }

        @Override
        public void onError(Throwable e) {
            // On error the start goes on from the cache, without an isFinishing check.
            activity.loadSavedConfig();
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * The onboarding page answered: it is remembered as shown (so "first_launch" shows it once),
     * the main menu opens and the page is shown over it. If it can't be loaded the main menu opens.
     */
    static class OnboardingUrlCallback implements Observer<String> {
        private final SplashActivity activity;
        private final String url;
        private final String display;

        OnboardingUrlCallback(SplashActivity activity, String url, String display) {
            this.activity = activity;
            this.url = url;
            this.display = display;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(String pageUrl) {
            // Saves the display value, such as "first_launch", so routeToNextScreen's
            // show_onbording check finds it non-empty on later starts.
            activity.preferences.edit().putString("show_onbording", display).commit();
            // The main menu opens first, then the page URL delivered by the loader opens in a
            // Custom Tab on top of it.
            activity.launchMainActivity();
            new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(pageUrl));
        }

        @Override
        public void onError(Throwable e) {
            // If the loader fails, the main menu opens without onboarding. show_onbording is not
            // written, so a first_launch page is tried again on the next start.
            activity.launchMainActivity();
        }

        @Override
        public void onComplete() {
        }
    }

    /** A deferred app link (the app installed from a link): its target is opened after the start. */
    static class DeferredAppLinkHandler implements AppLinkData.CompletionHandler {
        private final SplashActivity activity;

        DeferredAppLinkHandler(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
            // Only a non-null target URI is copied into the splash intent's data.
            if (appLinkData != null && appLinkData.getTargetUri() != null) {
                activity.getIntent().setData(appLinkData.getTargetUri());
            }
        }
    }

    /** Keeps the customer's LimeSpot token and when it expires (in ms), so the next start skips the sync. */
    static class LimeSpotSyncObserver implements Observer<JSONObject> {
        private final SplashActivity activity;

        LimeSpotSyncObserver(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(JSONObject answer) {
            // optString gives "" when the token is missing, and an empty token makes the next
            // check sync again.
            AppSession.Limespot.token = answer.optString("token");
            // The expiry is now plus expires_in, in ms. For example, expires_in 3600000 puts it
            // one hour ahead. When expires_in is missing, optLong gives 0, so the expiry is now
            // and the next start syncs.
            activity.preferences.edit().putLong("LIMESPOTEXPIRE_DATE",
                    System.currentTimeMillis() + answer.optLong("expires_in")).commit();
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    }
}
