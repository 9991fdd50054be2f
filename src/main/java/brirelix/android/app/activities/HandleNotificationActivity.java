/*
 * Turns a tapped push notification into a screen launch: onCreate reads the notification JSON and
 * intent extras, logs the analytics click and stores the newest received timestamp, then restores
 * session data through appHelper and AppConfigManager. The destination depends on the app's
 * launcher activity and on session state: FeatureActivity for a preview launcher, SplashActivity
 * when login is needed or the session is not ready, otherwise the main-menu class looked up by
 * AppSession.config's menu type. Every launch path closes this activity with finish or
 * finishAffinity. Errors in parsing or routing go to ErrorReportTask instead of crashing.
 */
package brirelix.android.app.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.common.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.BaseLibActivity;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.utils.SharedPreferenceUtility;
import privaza.android.baselib.model.UserBasicInfo;

import brirelix.android.app.MainMenuTypeThree;
import brirelix.android.app.helpers.AppConfigManager;

/**
 * Handles a click on a push notification and routes the user to the right screen.
 */
public class HandleNotificationActivity extends BaseLibActivity {

    /**
     * Filled from the notification JSON; an empty string means the key was absent, which the later
     * TextUtils.isEmpty checks rely on.
     */
    String appFeatureId = "";
    String title = "";
    String message = "";
    String triggerId = "";
    String featureId = "";

    /**
     * Maps the menu type held in AppSession.config to a fully qualified class name, which is
     * loaded with Class.forName when routing.
     */
    private Map<String, String> menuClassNames =
            new HashMap<String, String>();

    /**
     * Keys "3" and "9" both resolve to MainMenuTypeThree. Calling this again only rewrites the
     * same entries.
     */
    public void initMenuClasses() {
        menuClassNames.put("1", "brirelix.android.app.MainMenuTypeOne");
        menuClassNames.put("2", "brirelix.android.app.MainMenuTypeTwo");
        menuClassNames.put("3", "brirelix.android.app.MainMenuTypeThree");
        menuClassNames.put("4", "brirelix.android.app.MainMenuTypeFour");
        menuClassNames.put("5", "brirelix.android.app.MainMenuTypeFive");
        menuClassNames.put("6", "brirelix.android.app.MainMenuTypeSix");
        menuClassNames.put("7", "brirelix.android.app.MainMenuTypeSeven");
        menuClassNames.put("9", "brirelix.android.app.MainMenuTypeThree");
    }

    @Override
    public void onBackPressed() {
        // Clears the shared static flag on MainMenuTypeThree before the default back handling
        // runs.
        MainMenuTypeThree.isHomeVisible = false;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // This local holds the raw notification JSON; the display text is
        // kept in this.message.
        String notificationJson = intent.getStringExtra("json");

        // Defaults to empty so that later isEmpty checks leave the extra off the outgoing intent.
        String target_url = "";
        if (intent.hasExtra("target_url"))
            target_url = intent.getStringExtra("target_url");

        if (intent.hasExtra("extra_details")) {
            Bundle extra_details = intent.getBundleExtra("extra_details");
            // The whole extras bundle goes to analytics, and only when the sender attached one.
            AnalyticsTracker.getInstance(this).pushNotificationClickedEvent(extra_details);
        }

        // Passed on unchanged to whichever screen is launched next.
        boolean isLiveStreamingRedirect = false;
        if (intent.hasExtra("live_streaming_redirect")) {
            isLiveStreamingRedirect = intent.getBooleanExtra("live_streaming_redirect", false);
        }

        try {

            // A missing or malformed "json" extra makes this throw; the catch below reports it,
            // the fields stay empty and routing still goes ahead with those defaults.
            JSONObject json = new JSONObject(notificationJson);

            if (json.has("app_feature_id"))
                appFeatureId = json.getString("app_feature_id");

            if (json.has("message"))
                this.message = json.getString("message");

            if (json.has("trigger_id")) {
                triggerId = json.getString("trigger_id");
            }

            if (json.has("title"))
                title = json.getString("title");

            if (json.has("feature_id"))
                featureId = json.getString("feature_id");

            // The key contains a space; the value is kept in the static AppSession.campaignId for
            // the rest of the session.
            if (json.has("Campaign id"))
                AppSession.campaignId = json.getString("Campaign id");

            // Keeps only the largest received time under "last_visited_notification_id", where -1
            // means none stored yet. With 1000 stored, a notification at 900 leaves it as is and
            // one at 1200 replaces it with 1200.
            if (json.has("notification_received_time")) {
                long timestamp = json.getLong("notification_received_time");
                SharedPreferenceUtility preferenceHelper = SharedPreferenceUtility.getInstance();
                long latestTimestamp = preferenceHelper.getLong(HandleNotificationActivity.this, getPackageName(), "last_visited_notification_id", -1L);
                if (latestTimestamp != -1L) {
                    if (timestamp > latestTimestamp) {
                        preferenceHelper.putLong(HandleNotificationActivity.this, getPackageName(), "last_visited_notification_id", timestamp);
                    }
                } else {
                    preferenceHelper.putLong(HandleNotificationActivity.this, getPackageName(), "last_visited_notification_id", timestamp);
                }

            }

        } catch (Exception e) {
            // Reports the parse failure and carries on instead of returning.
            new ErrorReportTask(getApplicationContext(),e, AppSession.config.getApp_id(),"",HandleNotificationActivity.class.getSimpleName()).execute();
        }

        // The title goes on its own line: title "Sale" and message "20% off" give "Sale\n20% off",
        // and this combined text is what the splash intents carry.
        if (!TextUtils.isEmpty(title))
            this.message = title + "\n" + this.message;

        AppConfigManager appConfigManager = AppConfigManager.getInstance();
        // Must run before the Class.forName lookup further down.
        initMenuClasses();


        try {

            // Credentials and menu config are restored before loadAppData and initialize, because
            // the menu type read further down comes from AppSession.config.
            if (TextUtils.isEmpty(UserBasicInfo.getPlobalUserId()) || TextUtils.isEmpty(UserBasicInfo.getPlobalAccessToken())) {
                appHelper.ensureUserLoggedIn();
            }

            if (TextUtils.isEmpty(AppSession.config.getMenu_type()) || TextUtils.isEmpty(AppSession.config.getApp_id()) || TextUtils.isEmpty(AppSession.config.getName())) {
                appHelper.ensureMenuConfig();
            }

            appHelper.loadAppData();
            appConfigManager.initialize(getApplicationContext());

            // The launcher activity's class name picks the branch: a launcher whose name contains
            // "PreviewMainActivity" goes straight to FeatureActivity, skipping the login and menu
            // checks.
            PackageManager pm = getPackageManager();
            String packageName = getPackageName();
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            String className = launchIntent.getComponent().getClassName();

            if (className.contains("PreviewMainActivity")) {
                Intent featureIntent = new Intent(HandleNotificationActivity.this, FeatureActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing FeatureActivity instance instead of
                // stacking a new one; NEW_TASK lets it start as the root of a task.
                featureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                featureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // feature_json is attached only when the id resolves to non-empty JSON; trigger_id
                // is added into that JSON, and target_url is only put on the intent inside this
                // branch.
                if (!TextUtils.isEmpty(appFeatureId)) {
                    String featureJson = appHelper.getFeatureJson(appFeatureId);
                    if (!TextUtils.isEmpty(featureJson)) {
                        JSONObject featureObject = new JSONObject(featureJson);
                        if (!TextUtils.isEmpty(triggerId))
                            featureObject.put("trigger_id", triggerId);
                        if (!TextUtils.isEmpty(target_url))
                            featureIntent.putExtra("target_url", target_url);
                        featureIntent.putExtra("feature_json", featureObject.toString());
                    }
                }
                featureIntent.putExtra("live_streaming_redirect", isLiveStreamingRedirect);
                startActivity(featureIntent);
                finish();
                // Called after finish so the switch to the next screen has no animation.
                overridePendingTransition(0, 0);
            } else {
                boolean shouldFinish = false;
                // The login gate applies only when the first integration has the id "loginscreen".
                if (AppSession.integrations.size() > 0 && AppSession.integrations.get(0).getId().equals("loginscreen")) {
                    // Sends the user to SplashActivity with the URL, message and flag so they can
                    // be used after login.
                    if (appHelper.isLoginRequired(HandleNotificationActivity.this)) {
                        Intent splashIntent = new Intent(HandleNotificationActivity.this, SplashActivity.class);
                        splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        splashIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        splashIntent.putExtra("target_url", target_url);
                        splashIntent.putExtra("message", this.message);
                        splashIntent.putExtra("live_streaming_redirect", isLiveStreamingRedirect);
                        startActivity(splashIntent);
                        finish();
                        overridePendingTransition(0, 0);
                        shouldFinish = true;
                    } else {
                        // Even when login is not strictly required, a logged-out user still goes
                        // to splash. finishAffinity closes every activity in this task's affinity
                        // before splash starts with request code 201.
                        if (!Utility.getInstance(HandleNotificationActivity.this).IsUserLoggedIn()) {
                            Intent splashIntent = new Intent(HandleNotificationActivity.this, SplashActivity.class);
                            splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            splashIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            splashIntent.putExtra("target_url", target_url);
                            splashIntent.putExtra("message", this.message);
                            splashIntent.putExtra("live_streaming_redirect", isLiveStreamingRedirect);
                            finishAffinity();
                            startActivityForResult(splashIntent, 201);
                            shouldFinish = true;
                        }
                    }
                }

                // shouldFinish is true only when a splash path above already ran, and it keeps the
                // menu screen from also being launched.
                if (!shouldFinish) {
                    Class<?> c = Class.forName(menuClassNames.get(AppSession.config.getMenu_type()));
                    // Looked up even when appFeatureId is empty and sent as it comes back.
                    String featureJson = appHelper.getFeatureJson(appFeatureId);
                    try {
                        // AppSession.isReady decides between opening the menu screen directly and
                        // going through splash first.
                        if (AppSession.isReady) {

                            Intent appintent = new Intent(HandleNotificationActivity.this, c);
                            appintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            appintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (!TextUtils.isEmpty(target_url))
                                appintent.putExtra("target_url", target_url);
                            appintent.putExtra("feature_json", featureJson);
                            appintent.putExtra("live_streaming_redirect", isLiveStreamingRedirect);
                            startActivity(appintent);
                            finish();
                            overridePendingTransition(0, 0);
                        } else {
                            Intent splashIntent = new Intent(HandleNotificationActivity.this, SplashActivity.class);
                            splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            splashIntent.putExtra("target_url", target_url);
                            splashIntent.putExtra("message", this.message);
                            splashIntent.putExtra("live_streaming_redirect", isLiveStreamingRedirect);
                            startActivity(splashIntent);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        new ErrorReportTask(getApplicationContext(),e, AppSession.config.getApp_id(),"",getClass().getSimpleName()).execute();
                    }
                }
            }

        } catch (final Exception e) {
            e.printStackTrace();
            new ErrorReportTask(getApplicationContext(),e, AppSession.config.getApp_id(),"",HandleNotificationActivity.class.getSimpleName()).execute();
        }
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

}
