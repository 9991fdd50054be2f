/*
 * Checks the start screen's branches: the login gate and backing out of it, onboarding on the
 * first start or on every start, a saved store and its language, push token and device
 * registration, and logging out when customer accounts are off. Each test picks the backend's
 * client_details or app reply, starts SplashActivity, and reads the screens it started from the
 * application's shadow. restartProcess clears the static session state between starts, as a fresh
 * process would, while preferences stay, so tests can check what one start leaves for the next.
 */
package brirelix.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.StubBackend;
import brirelix.android.app.MainMenuTypeThree;
import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.model.AppConfigModel;
import privaza.android.baselib.utils.SharedPreferenceUtility;

/** The start's other paths: the login gate, onboarding, stores and language, push and device, account settings. */
@RunWith(RobolectricTestRunner.class)
public class SplashPathsTest {
    /**
     * Backend for one test, started in setUp and stopped in tearDown.
     */
    private TestBackend test;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        // The start fills these static ids; clearing them first makes the store tests' assertions
        // depend only on this test's start.
        ErrorConstants.appId = "";
        ErrorConstants.apiKey = "";
    }

    @After
    public void tearDown() {
        test.stop();
    }

    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Waits until some screen has been started, then takes the most recent one off the shadow's
     * list.
     */
    private Intent next() throws Exception {
        TestBackend.await(() -> shadowOf(test.app).peekNextStartedActivity() != null);
        return shadowOf(test.app).getNextStartedActivity();
    }

    /** The screens started once at least {@code count} have started and the app settles, in start order. */
    private List<Intent> started(int count) throws Exception {
        // getNextStartedActivity returns the latest start first, so each drained batch is put in
        // reversed to keep start order, with the main menu before the onboarding page. The first
        // wait ends once count screens are collected. A wait whose condition holds at once then
        // lets the app settle, and anything started meanwhile is appended.
        List<Intent> started = new ArrayList<>();
        TestBackend.await(() -> {
            List<Intent> latest = new ArrayList<>();
            for (Intent i; (i = shadowOf(test.app).getNextStartedActivity()) != null; ) {
                latest.add(0, i);
            }
            started.addAll(latest);
            return started.size() >= count;
        });
        TestBackend.await(() -> true);
        for (Intent i; (i = shadowOf(test.app).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
        return started;
    }

    /**
     * Installing a package with this name makes Google Play services appear present, which the
     * token and device registration needs.
     */
    private static PackageInfo playServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        return playServices;
    }

    /**
     * Resets static state that would otherwise survive into the next splash() in the same JVM,
     * while saved preferences stay.
     */
    private static void restartProcess() {
        AppSession.config = new AppConfigModel();
        AppSession.integrations.clear();
    }

    @Test
    public void theLoginGateOpensLoginAndGoesOnOnceTheCustomerLogsIn() throws Exception {
        test.backend.use("client_details", "client_details_login.json");
        SplashActivity splash = splash();
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(201, shadowOf(splash).getNextStartedActivityForResult().requestCode);

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.login_email)).setText("ada@example.com");
        ((EditText) screen.findViewById(R.id.login_password)).setText("wrong");
        screen.findViewById(R.id.login_button).performClick();
        TestBackend.await(() -> ((TextView) screen.findViewById(R.id.login_message)).length() > 0);
        assertEquals("The password is not correct.", ((TextView) screen.findViewById(R.id.login_message)).getText().toString());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.login_password)).setText("secret-42");
        screen.findViewById(R.id.login_button).performClick();
        TestBackend.await(screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(10, shadow.getResultIntent().getIntExtra("login", 0));
        assertTrue(Utility.getInstance(test.app).IsUserLoggedIn());

        shadowOf(splash).receiveResult(login, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(MainMenuTypeThree.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void backingOutOfLoginEndsTheApp() throws Exception {
        test.backend.use("client_details", "client_details_login.json");
        SplashActivity splash = splash();
        Intent login = next();
        SecurityManager previous = System.getSecurityManager();
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            shadowOf(splash).receiveResult(login, Activity.RESULT_CANCELED, null);
        } catch (SecurityException expected) {
            // System.exit was called
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onboardingShowsOnTheFirstStartOnlyOrOnEachStart() throws Exception {
        test.backend.use("client_details", "client_details_onboarding.json");
        splash();
        List<Intent> started = started(2);
        assertEquals(2, started.size());
        assertEquals(MainMenuTypeThree.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.get(1).getAction());
        assertEquals(test.backend.url() + "scripts/onboarding", started.get(1).getDataString());

        restartProcess();
        splash();
        started = started(1);
        assertEquals(1, started.size());
        assertEquals(MainMenuTypeThree.class.getName(), started.get(0).getComponent().getClassName());

        // the shop turns it to every launch: once that config is saved, each start shows the page again
        test.backend.use("client_details", "client_details_onboarding_every.json");
        restartProcess();
        splash();
        TestBackend.await(() -> test.prefs().getString(test.app.getString(R.string.review_client_details), "").contains("every_launch"));
        restartProcess();
        splash();
        assertEquals(Intent.ACTION_VIEW, started(3).get(2).getAction());
    }

    @Test
    public void onboardingWithoutItsPageOrOfflineGoesStraightToTheMainMenu() throws Exception {
        test.backend.use("app", "app_without_onboarding.json");
        test.backend.use("client_details", "client_details_onboarding_every.json");
        splash();
        // the page would open in the same step as the main menu
        assertEquals(MainMenuTypeThree.class.getName(), next().getComponent().getClassName());
        assertNull(shadowOf(test.app).peekNextStartedActivity());

        restartProcess();
        ConnectivityManager manager = (ConnectivityManager) test.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        splash();
        assertEquals(MainMenuTypeThree.class.getName(), next().getComponent().getClassName());
        assertNull(shadowOf(test.app).peekNextStartedActivity());
    }

    @Test
    public void aSelectedStoreGivesItsIdsAndItsDefaultLanguage() throws Exception {
        splash();
        next();
        assertEquals("demo-app", ErrorConstants.appId);
        assertEquals("en", AppSession.config.getSelectedLanguage().getCountry_code());

        restartProcess();
        SharedPreferenceUtility.getInstance().putString(test.app, "MULTI_STORE_DB", "MULTI_STORE_LIST_SELECTED", "{\"app_id\":\"demo-app-fr\"}");
        SplashActivity splash = splash();
        List<Intent> started = started(1);
        assertEquals(1, started.size());
        assertEquals(SplashActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("demo-app-fr", ErrorConstants.appId);
        assertEquals("store-key-fr", ErrorConstants.apiKey);
        assertTrue(test.prefs().getString("multi_language", "").contains("fr_FR"));
        assertFalse(test.prefs().getBoolean(AppSession.PrefKeys.APPLY_STORE_LANGUAGE, true));

        // the relaunch, and each later start, keep the store's language in the session
        Robolectric.buildActivity(SplashActivity.class, started.get(0)).setup();
        assertEquals("fr_FR", AppSession.config.getSelectedLanguage().getLanguage_namespace());
        restartProcess();
        splash();
        assertEquals("fr_FR", AppSession.config.getSelectedLanguage().getLanguage_namespace());
    }

    @Test
    public void aSavedStoreWithoutItsIdIsReportedAndTheStartGoesOn() throws Exception {
        SharedPreferenceUtility.getInstance().putString(test.app, "MULTI_STORE_DB", "MULTI_STORE_LIST_SELECTED", "{\"name\":\"Demo\"}");
        splash();
        assertEquals(MainMenuTypeThree.class.getName(), next().getComponent().getClassName());
        TestBackend.await(() -> test.backend.requests("/errors").stream().anyMatch(r -> r.body.contains("No value for app_id")));
    }

    @Test
    public void aSavedStoresIdGoesWithTheTokenTheTopicsAndTheDevice() throws Exception {
        shadowOf(test.app.getPackageManager()).installPackage(playServices());
        String stores = test.json("stores").getJSONArray("demo-app").toString();
        SharedPreferenceUtility.getInstance().putString(test.app, "MULTI_STORE_DB", "MULTI_STORE_LIST", stores);
        SharedPreferenceUtility.getInstance().putString(test.app, "MULTI_STORE_DB", "MULTI_STORE_LIST_SELECTED", new JSONArray(stores).getString(1));
        test.prefs().edit().putBoolean(AppSession.PrefKeys.APPLY_STORE_LANGUAGE, false).putString("fcm_token", "fcm-saved").commit();
        splash();
        for (String path : new String[]{"/push/registrations", "/notifications/subscriptions", "/app/devices"}) {
            TestBackend.await(() -> test.backend.requests(path).stream().anyMatch(r -> r.body.contains("fcm-saved")));
            StubBackend.Request sent = test.backend.requests(path).stream().filter(r -> r.body.contains("fcm-saved")).findFirst().get();
            assertEquals(path, "demo-app-fr", sent.json().getAsJsonObject().get("app_id").getAsString());
        }
    }

    @Test
    public void withPlayServicesTheTokenIsRegisteredAndTheDeviceOnce() throws Exception {
        shadowOf(test.app.getPackageManager()).installPackage(playServices());
        for (int start = 0; start < 3; start++) {
            restartProcess();
            splash();
            next();
            TestBackend.await(() -> !test.backend.requests("/push/registrations").isEmpty());
        }
        TestBackend.await(() -> !test.backend.requests("/app/devices").isEmpty());
        assertTrue(test.prefs().getString("fcm_token", "").startsWith("fcm-"));
        assertEquals(1, test.backend.requests("/app/devices").size());
        assertTrue(test.backend.requests("/app/devices").get(0).body.contains(test.prefs().getString("fcm_token", "")));
    }

    @Test
    public void withoutPlayServicesNothingIsRegisteredAndTheStartGoesOn() throws Exception {
        splash();
        assertEquals(MainMenuTypeThree.class.getName(), next().getComponent().getClassName());
        assertTrue(test.backend.requests("/push/registrations").isEmpty());
        assertTrue(test.backend.requests("/app/devices").isEmpty());
    }

    @Test
    public void disabledCustomerAccountsLogTheLocalCustomerOut() throws Exception {
        Utility.getInstance(test.app).storeUserDetailsByKeyValuePair("ID", "cust-42");
        test.backend.use("client_details", "client_details_accounts_disabled.json");
        splash();
        next();
        assertFalse(Utility.getInstance(test.app).IsUserLoggedIn());
        assertTrue(test.backend.requests("/apps/mobile").isEmpty());
    }
}
