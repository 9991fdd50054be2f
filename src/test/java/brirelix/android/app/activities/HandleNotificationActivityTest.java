/*
 * Tests the notification-tap screen: tap builds an intent with the payload JSON, a target URL and
 * an extras bundle, runs the activity through setup, and returns the next activity it started.
 * Where it routes depends on state each test prepares first. That state is whether the splash ran
 * in this process, the client details cached in preferences, the stored customer and its token
 * expiry, and whether a preview main activity resolves in the package. The preference
 * last_visited_notification_id and AppSession.campaignId record what a tap saw.
 */
package brirelix.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import brirelix.android.app.MainMenuTypeThree;
import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import privaza.android.baselib.common.AppSession;

/** HandleNotification: a tap on a push notification records it and opens the screen that fits the app's state. */
@RunWith(RobolectricTestRunner.class)
public class HandleNotificationActivityTest {
    /**
     * A String.format template: %d fills notification_received_time, and %% gives a literal
     * percent sign in the message.
     */
    private static final String CART_SALE = "{\"app_feature_id\":\"cart\",\"title\":\"Sale\",\"message\":\"50%% off\",\"trigger_id\":\"t-9\","
            + "\"Campaign id\":\"spring\",\"notification_received_time\":%d}";
    private TestBackend test;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
    }

    @After
    public void tearDown() {
        test.stop();
    }

    /** The client details an earlier start cached, from the named data file. */
    private void cacheClientDetails(String file) throws Exception {
        // The backend's client_details switch to the named file, and that app's "app" object is
        // stored wrapped with status 200 and error 0 under the review_client_details key. commit
        // writes at once, so the activity finds it when it starts.
        test.backend.use("client_details", file);
        JSONObject app = test.json("client_details").getJSONObject("demo-app").getJSONObject("app");
        test.prefs().edit().putString(test.app.getString(R.string.review_client_details),
                new JSONObject().put("status", 200).put("error", 0).put("app", app).toString()).commit();
    }

    private Intent tap(String json) {
        Bundle details = new Bundle();
        details.putString("campaign", "spring");
        Intent intent = new Intent(test.app, HandleNotificationActivity.class).putExtra("json", json)
                .putExtra("target_url", "https://shop/p/1").putExtra("extra_details", details);
        Robolectric.buildActivity(HandleNotificationActivity.class, intent).setup();
        // getNextStartedActivity removes the intent it returns, so successive taps each see only
        // their own.
        return shadowOf(test.app).getNextStartedActivity();
    }

    private long lastNotificationTime() {
        // -1 means no notification time was recorded.
        return test.prefs().getLong("last_visited_notification_id", -1);
    }

    private void logIn(long expiresInMs) {
        Customer customer = new Customer();
        customer.id = "cust-42";
        customer.accessToken = new Customer.CustomerAccessToken();
        customer.accessToken.accessToken = "token-42";
        // expiresAt is relative to now, so a negative argument gives an already expired token.
        customer.accessToken.expiresAt = new Date(System.currentTimeMillis() + expiresInMs);
        Utility.getInstance(test.app).storeUserDetails("cust-42", new Date(), "ada@example.com", "Ada", "Lovelace", "", customer);
    }

    @Test
    public void aTapAfterTheStartRecordsTheNewestTimeAndCampaignAndOpensTheMainMenuOnTheFeature() throws Exception {
        // Running the splash first readies the app in this process; its own started activity is
        // consumed so that tap returns the notification's.
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestBackend.await(() -> shadowOf(test.app).peekNextStartedActivity() != null);
        shadowOf(test.app).getNextStartedActivity();

        Intent next = tap(String.format(CART_SALE, 1200));
        assertEquals(MainMenuTypeThree.class.getName(), next.getComponent().getClassName());
        assertEquals("Cart", new JSONObject(next.getStringExtra("feature_json")).getString("feature_name"));
        assertEquals("https://shop/p/1", next.getStringExtra("target_url"));
        // The main menu is opened with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("spring", AppSession.campaignId);
        assertEquals(1200, lastNotificationTime());

        // Only a newer time is stored: 900 is below 1200 and leaves 1200, while 1500 replaces it.
        tap(String.format(CART_SALE, 900));
        assertEquals(1200, lastNotificationTime());
        tap(String.format(CART_SALE, 1500));
        assertEquals(1500, lastNotificationTime());
    }

    @Test
    public void aTapInANewProcessRestoresTheConfigAndOpensTheSplash() throws Exception {
        // Without the splash, the cached details are restored into AppSession.config (menu type
        // "3") and the tap goes to the splash, still carrying the target URL.
        cacheClientDetails("client_details.json");
        Intent next = tap(String.format(CART_SALE, 1200));
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://shop/p/1", next.getStringExtra("target_url"));
        assertEquals("3", AppSession.config.getMenu_type());
        assertEquals("Demo Outfitters", AppSession.config.getName());
    }

    @Test
    public void withTheLoginScreenFirstNobodyOrAnExpiredSessionGoesToTheSplash() throws Exception {
        cacheClientDetails("client_details_login.json");
        // The app is marked ready so that only the login requirement decides: no customer and a
        // token that expired a minute ago both go to the splash, a token valid for a day opens the
        // main menu.
        AppSession.isReady = true;
        assertEquals(SplashActivity.class.getName(), tap(String.format(CART_SALE, 1)).getComponent().getClassName());

        logIn(-60_000);
        assertEquals(SplashActivity.class.getName(), tap(String.format(CART_SALE, 2)).getComponent().getClassName());

        logIn(24 * 3600_000L);
        assertEquals(MainMenuTypeThree.class.getName(), tap(String.format(CART_SALE, 3)).getComponent().getClassName());
    }

    @Test
    public void aPreviewBuildOpensTheFeatureItself() throws Exception {
        cacheClientDetails("client_details.json");
        ResolveInfo preview = new ResolveInfo();
        preview.activityInfo = new ActivityInfo();
        preview.activityInfo.packageName = test.app.getPackageName();
        preview.activityInfo.name = "brirelix.android.app.PreviewMainActivity";
        // Resolving ACTION_MAIN with CATEGORY_INFO in the app's own package to the preview
        // activity makes the tap open FeatureActivity directly, with the payload's trigger_id
        // inside feature_json.
        shadowOf(test.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_INFO).setPackage(test.app.getPackageName()), preview);

        Intent next = tap(String.format(CART_SALE, 1200));
        assertEquals(FeatureActivity.class.getName(), next.getComponent().getClassName());
        JSONObject feature = new JSONObject(next.getStringExtra("feature_json"));
        assertEquals("t-9", feature.getString("trigger_id"));
        FeatureActivity screen = Robolectric.buildActivity(FeatureActivity.class, next).setup().get();
        assertEquals("Cart", screen.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void anUnreadableNotificationIsReportedAndStillRouted() throws Exception {
        cacheClientDetails("client_details.json");
        // An unparsable payload is still routed to the splash; the error report is posted to
        // /errors asynchronously, and no time is stored.
        Intent next = tap("not json");
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        TestBackend.await(() -> !test.backend.requests("/errors").isEmpty());
        assertEquals("HandleNotificationActivity", test.backend.requests("/errors").get(0).json().getAsJsonObject().get("source").getAsString());
        assertEquals(-1, lastNotificationTime());
    }
}
