/*
 * Runs SplashActivity under Robolectric against a backend started fresh for each test, and checks
 * where it routes and what it stores or shows. Each test either launches and takes the next
 * started activity, or builds the activity and waits for a view to become visible. restartProcess
 * and setOnline model a new process and a lost connection between launches. The backend's recorded
 * requests, the app's preferences and AppSession are read to tell a route from the cache apart
 * from a fresh fetch.
 */
package brirelix.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import brirelix.android.app.MainMenuTypeSeven;
import brirelix.android.app.R;
import brirelix.android.app.MainMenuTypeThree;
import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.common.Utility;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.model.AppConfigModel;

import java.util.concurrent.atomic.AtomicInteger;

/** The start: SplashActivity asks the backend for the app's config and opens the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {
    private TestBackend test;
    /**
     * The active NetworkInfo, captured on the first setOnline call so that going back online
     * restores the same object after it was replaced by null.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        // Clears the singletons and AppSession, starts the backend and binds the app's service, so
        // no state carries over from an earlier test.
        test = TestBackend.start();
    }

    @After
    public void tearDown() {
        test.stop();
    }

    private Intent launch(Intent intent) throws Exception {
        // setup() runs create, start and resume, so the activity begins its request at once.
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Runs the main looper until some start is queued, and fails after 20 s if the splash
        // never routes.
        TestBackend.await(() -> shadowOf(test.app).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so a later launch in the same
        // test waits for its own start.
        return shadowOf(test.app).getNextStartedActivity();
    }

    private Intent launch() throws Exception {
        return launch(new Intent(test.app, SplashActivity.class));
    }

    /** A new process: what the app keeps in memory is gone, what it saved stays. */
    private static void restartProcess() {
        // Only the in-memory config and integrations are replaced; preferences stay, so the next
        // launch finds the cached config.
        AppSession.config = new AppConfigModel();
        AppSession.integrations.clear();
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) test.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured once only: after setOnline(false) the manager reports null, and capturing again
        // would lose the original network.
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * The receiver stays registered on the local broadcast manager for the rest of the test, and
     * each init_update_broadcast adds one.
     */
    private AtomicInteger countUpdateBroadcasts() {
        AtomicInteger count = new AtomicInteger();
        LocalBroadcastManager.getInstance(test.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter("init_update_broadcast"));
        return count;
    }

    @Test
    public void freshStartStoresTheConfigAndOpensTheStartFeature() throws Exception {
        // The target_url extra is expected to be passed on unchanged to the main menu intent.
        Intent next = launch(new Intent(test.app, SplashActivity.class).putExtra("target_url", "https://shop/p/1"));

        assertEquals(MainMenuTypeThree.class.getName(), next.getComponent().getClassName());
        assertEquals("Home", new JSONObject(next.getStringExtra("feature_json")).getString("feature_name"));
        assertEquals("https://shop/p/1", next.getStringExtra("target_url"));
        // The config is expected both in Utility's shop URL and, as JSON, under
        // review_client_details.
        assertEquals("demo-outfitters.myshopify.com", Utility.getInstance(test.app).getShop_url());
        assertTrue(test.prefs().getString("review_client_details", "").contains("Demo Outfitters"));
    }

    @Test
    public void menuTypeSevenOpensItsMainMenu() throws Exception {
        // Swaps the data set the backend serves for client_details.
        test.backend.use("client_details", "client_details_menu7.json");
        assertEquals(MainMenuTypeSeven.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void secondStartRoutesAtOnceAndRefreshesTheCacheOnlyWhenTheConfigChanged() throws Exception {
        // The first launch fills the cache that the relaunches below route from.
        launch();
        // the account setting (action 42) is kept before the process ends
        TestBackend.await(() -> test.app.getSharedPreferences("client_basic_details", Context.MODE_PRIVATE).contains(test.app.getString(R.string.customer_account)));
        restartProcess();
        // Counting starts only now, so only broadcasts from the relaunches are counted.
        AtomicInteger updates = countUpdateBroadcasts();

        // unchanged config: routes from the cache, asks again, applies nothing new
        assertEquals(MainMenuTypeThree.class.getName(), launch().getComponent().getClassName());
        // the account setting (action 42) is asked for after the answer is applied
        TestBackend.await(() -> test.backend.requests("/apps/mobile").size() == 2);
        // Zero, because the second answer equals the cached config.
        assertEquals(0, updates.get());

        // changed config: the cache is replaced and the app told to re-initialise
        restartProcess();
        // The next answer differs from the cache, but routing still uses the cached menu type
        // three; only afterwards is the menu seven config stored.
        test.backend.use("client_details", "client_details_menu7.json");
        assertEquals(MainMenuTypeThree.class.getName(), launch().getComponent().getClassName());
        // Waits for exactly one broadcast, sent when the changed config replaces the cache.
        TestBackend.await(() -> updates.get() == 1);
        assertTrue(test.prefs().getString("review_client_details", "").contains("\"menu_type\":\"7\""));
    }

    @Test
    public void offlineStartRoutesFromTheCacheOrShowsTheErrorWithRetry() throws Exception {
        // Offline before the activity starts, so the first check fails without a request.
        setOnline(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestBackend.await(() -> splash.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(test.app.getString(R.string.check_internet), ((TextView) splash.findViewById(R.id.Textview_status)).getText().toString());
        assertEquals(View.GONE, splash.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.progress_bar).getVisibility());
        // No client_details request was sent while offline.
        assertTrue(test.backend.requests("/app/client_details").isEmpty());

        setOnline(true);
        // Retry after going online runs the fetch and routes.
        splash.findViewById(R.id.button_retry).performClick();
        TestBackend.await(() -> shadowOf(test.app).peekNextStartedActivity() != null);
        assertEquals(MainMenuTypeThree.class.getName(), shadowOf(test.app).getNextStartedActivity().getComponent().getClassName());

        restartProcess();
        setOnline(false);
        // A new process that is offline still routes, from the config that the retry's fetch
        // cached.
        assertEquals(MainMenuTypeThree.class.getName(), launch().getComponent().getClassName());
        // Still one request, the retry's; the offline launch asked for nothing.
        assertEquals(1, test.backend.requests("/app/client_details").size());
    }

    @Test
    public void disabledAppShowsTheServersMessageAndGoesNowhere() throws Exception {
        // This data set marks the app as disabled and carries the text shown below.
        test.backend.use("client_details", "client_details_disabled.json");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestBackend.await(() -> splash.findViewById(R.id.socialNoContentLayout).getVisibility() == View.VISIBLE);
        assertEquals("Demo Outfitters is closed for the holidays.", ((TextView) splash.findViewById(R.id.Textview_information)).getText().toString());
        assertEquals(View.GONE, splash.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("the logo leaves the message clear", View.GONE, splash.findViewById(R.id.imageView).getVisibility());
        // Checked once the message shows: the disabled answer starts no activity.
        assertNull(shadowOf(test.app).peekNextStartedActivity());
    }

    @Test
    public void anErrorStatusShowsTheServersMessage() throws Exception {
        // This data set answers with an error status whose message appears in the status text.
        test.backend.use("client_details", "client_details_other_app.json");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestBackend.await(() -> splash.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals("No app with the id 'demo-app'", ((TextView) splash.findViewById(R.id.Textview_status)).getText().toString());
        assertNull(shadowOf(test.app).peekNextStartedActivity());
    }

    @Test
    public void aCurrencyWithoutItsRateWaitsForTheRateAndRoutesOnce() throws Exception {
        // A saved currency whose rate is 0 counts as having no rate.
        test.prefs().edit().putString("selected_currency", "{\"code\":\"EUR\",\"rate\":0}").commit();
        assertEquals(MainMenuTypeThree.class.getName(), launch().getComponent().getClassName());
        // Exactly one rate request; the 0.92 below is the rate the backend serves for EUR.
        assertEquals(1, test.backend.requests("/app/currency_rate").size());
        assertEquals(0.92, AppSession.config.getSelectedCurrency().getRate(), 1e-9);
        // the account setting (action 42) is asked for after the rate's answer
        TestBackend.await(() -> !test.backend.requests("/apps/mobile").isEmpty());
        // After the later request no second activity was started, so the splash routed once.
        assertNull(shadowOf(test.app).peekNextStartedActivity());
    }
}
