/*
 * Per-test setup for the Robolectric tests: start() resets static state, starts StubBackend and
 * wires the app to it, and stop() must follow each test. The remaining helpers read the app's
 * preferences, load the backend's data sets into JSON or DisplayUtils' stores, and run the main
 * looper while waiting for background work. Inside start() the order matters: static state is
 * cleared first, then the backend URL is committed, and only then is the service created and
 * bound.
 */
package brirelix.android.app.testing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;

import com.clevertap.android.sdk.CleverTapAPI;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import backend.StubBackend;
import brirelix.android.app.services.AppService;
import brirelix.android.app.utils.helpers.AppHelper;
import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.ShopDataHelper;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.BannerStore;
import privaza.android.baselib.common.DisplayUtils;
import privaza.android.baselib.common.ErrorConstants;
import privaza.android.baselib.common.FcmRegistrationManager;
import privaza.android.baselib.common.WishListManager;
import privaza.android.baselib.core.ApiController;
import privaza.android.baselib.helper.CartManager;
import privaza.android.baselib.model.AppConfigModel;
import privaza.android.baselib.model.UserBasicInfo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A test's app and its stand-in backend: starts StubBackend on a free port, points the app's
 * backend_url preference at it, does the system's part of binding the app's service (Robolectric
 * doesn't bind by itself), and clears the process-wide state (singletons holding an earlier
 * test's application, AppSession) that Robolectric keeps between tests.
 */
public final class TestBackend {
    /**
     * start() nulls every static, non-final, non-primitive field of these classes, their singleton
     * instances and any other object-valued statics included.
     */
    private static final Class<?>[] SINGLETONS = {Utility.class, SDKUtility.class, ApiProvider.class, DisplayUtils.class,
            ApiController.class, CartManager.class, BannerStore.class, ShopDataHelper.class, CleverTapAPI.class, AppHelper.class, WishListManager.class, UserBasicInfo.class, FcmRegistrationManager.class};

    public final StubBackend backend;
    public final Application app;

    private TestBackend(StubBackend backend) {
        this.backend = backend;
        // Robolectric's application for the running test; a fresh one is created for each test.
        this.app = RuntimeEnvironment.getApplication();
    }

    public static TestBackend start() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final fields are skipped because reflection cannot set a static final, and
                // primitive fields because null cannot be stored in one.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // made for this test's app at once, so that an earlier test's threads still at work don't make it for theirs
        Utility.getInstance(RuntimeEnvironment.getApplication());
        // AppSession is reset field by field because it is not in SINGLETONS.
        AppSession.config = new AppConfigModel();
        AppSession.integrations.clear();
        AppSession.isReady = false;
        ErrorConstants.appId = "";
        AppSession.Limespot.enabled = false;
        AppSession.cartSync.enabled = false;
        TestBackend test = new TestBackend(StubBackend.start());
        // commit writes synchronously, so the URL is in place before the service below is created.
        test.prefs().edit().putString("backend_url", test.backend.url()).commit();
        Intent intent = new Intent(test.app, AppService.class);
        // The service's binder is registered with the shadow application, so bindService calls for
        // this intent connect to it.
        IBinder binder = Robolectric.buildService(AppService.class, intent).create().get().onBind(intent);
        shadowOf(test.app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(test.app, AppService.class), binder);
        return test;
    }

    public void stop() {
        backend.stop();
    }

    /** The app's own preferences (the file named after the package). */
    public SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /** A data set of the backend as the app would receive it ({{base}} = the backend's URL). */
    public JSONObject json(String dataSet) throws Exception {
        // Parses the data set's text as the backend serves it.
        return new JSONObject(backend.data(dataSet));
    }

    /** Stores the app's layouts and features (data set "layouts") where DisplayUtils reads them. */
    public void storeLayouts() throws Exception {
        JSONObject layouts = json("layouts");
        for (String store : new String[]{DisplayUtils.LAYOUTS, DisplayUtils.FEATURES}) {
            // Each DisplayUtils store name is filled from the JSON key with the matching name.
            JSONObject entries = layouts.getJSONObject(store.equals(DisplayUtils.LAYOUTS) ? "layouts" : "features");
            SharedPreferences.Editor editor = app.getSharedPreferences(store, Context.MODE_PRIVATE).edit();
            for (Iterator<String> ids = entries.keys(); ids.hasNext(); ) {
                String id = ids.next();
                // Each entry is stored as a JSON string under its id.
                editor.putString(id, entries.getJSONObject(id).toString());
            }
            editor.commit();
        }
    }

    /** Runs the main looper until the condition holds (work on other threads included), or fails after 20 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 000 ms from the call.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs tasks that background threads posted to the main looper, so their callbacks can
            // change the state being checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is tested before the deadline, so a condition that becomes true just
            // at the deadline still passes.
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            // The 10 ms pause gives background threads time before the next pass.
            Thread.sleep(10);
        }
    }
}
