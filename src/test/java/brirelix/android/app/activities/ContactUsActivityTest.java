/*
 * Checks the contact screen against TestBackend: each test starts a fresh backend and stores the
 * ecommerce config, opens the screen, and then waits on visible state instead of fixed delays. The
 * tests cover the loaded contact rows and page note, the mail chooser, the call-permission flow
 * through grant, rationale and permanent denial, and the offline error with its retry. Answers the
 * system would deliver, such as permission results, are handed to the activity directly.
 */
package brirelix.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;

import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.common.Utility;

/** ContactUs: the shop's address, e-mail and phone from the backend, with the contactUs page note. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {
    private TestBackend test;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        // Done in setUp so the config is in place before any test builds the activity.
        Utility.getInstance(test.app).storeEcomm(test.json("ecomm_config"));
    }

    @After
    public void tearDown() {
        test.stop();
    }

    /** Opens the screen and lets its one-second start run. */
    private ContactUsActivity open() {
        ContactUsActivity screen = Robolectric.buildActivity(ContactUsActivity.class, new Intent(test.app, ContactUsActivity.class)).setup().get();
        // idleFor advances the main looper's clock by one second and runs every task posted within
        // that span, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private ContactUsActivity loaded() throws Exception {
        ContactUsActivity screen = open();
        // The progress bar turning GONE is the signal that the contact request has finished.
        TestBackend.await(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void showsTheShopsAddressEmailAndPhoneWithThePageNote() throws Exception {
        ContactUsActivity screen = loaded();
        // Address and phone rows are inflated into their containers; the first child is the first
        // row, and both kinds of row hold their text in a view with the id address_text.
        View address = ((android.view.ViewGroup) screen.findViewById(R.id.address_container)).getChildAt(0);
        View phone = ((android.view.ViewGroup) screen.findViewById(R.id.phone_container)).getChildAt(0);
        assertEquals("12 Harbour Street, Bristol BS1 4RN", text(address, R.id.address_text));
        assertEquals("help@demo-outfitters.example", text(screen.getWindow().getDecorView(), R.id.email_text));
        assertEquals("+44 117 496 0000", text(phone, R.id.address_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.phone_section).getVisibility());
        // getLatestDialog must be non-null here or the call throws, so a dialog has to have been
        // created while loading, and it must be closed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The note arrives separately from the contact details, so it gets its own wait.
        TestBackend.await(() -> screen.findViewById(R.id.note_title).getVisibility() == View.VISIBLE);
        assertEquals("Opening hours", text(screen.getWindow().getDecorView(), R.id.note_title));
        assertEquals(View.GONE, screen.findViewById(R.id.note_subtitle).getVisibility());
        assertEquals("Contact us", screen.getSupportActionBar().getTitle().toString());
        // Exactly one status request shows that opening the screen does not repeat that call.
        assertEquals(1, test.backend.requests("/app/status").size());
        assertEquals("demo-app", test.backend.requests("/app/contact_details").get(0).query.get("app_id"));
    }

    @Test
    public void tappingTheEmailOpensAMailChooser() throws Exception {
        ContactUsActivity screen = loaded();
        screen.findViewById(R.id.email_section).performClick();
        Intent chooser = shadowOf(test.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual mail intent in EXTRA_INTENT, so the mailto address is
        // checked on that inner intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("help@demo-outfitters.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void tappingThePhoneCallsWhenAllowedAsksOtherwiseAndAfterDontAskAgainOffersTheSettings() throws Exception {
        ContactUsActivity screen = loaded();
        View phoneRow = screen.findViewById(R.id.phone_container).findViewById(R.id.phone_layout);
        String[] call = {Manifest.permission.CALL_PHONE};

        // The first tap without the permission asks for CALL_PHONE with request code 1, which
        // Robolectric records as a started ACTION_REQUEST_PERMISSIONS intent.
        phoneRow.performClick();
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(test.app).getNextStartedActivity().getAction());

        // The answer is delivered by calling the callback directly with the same code 1; a grant
        // places the call as a tel: URI of the phone number.
        screen.onRequestPermissionsResult(1, call, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:+44 117 496 0000", shadowOf(test.app).getNextStartedActivity().getData().toString());

        // denied, the system may still ask: nothing more
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        screen.onRequestPermissionsResult(1, call, new int[]{PackageManager.PERMISSION_DENIED});
        // Passes whether there is no dialog at all or the latest one is not an AlertDialog; only
        // the settings dialog of the next case is an AlertDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // denied for good: the dialog that opens the app's settings
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, false);
        screen.onRequestPermissionsResult(1, call, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the dismissal posted by the button run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(test.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:brirelix.android.app", settings.getData().toString());

        // Once the permission is granted, the same tap skips the request and starts ACTION_CALL at
        // once.
        shadowOf(test.app).grantPermissions(Manifest.permission.CALL_PHONE);
        phoneRow.performClick();
        assertEquals(Intent.ACTION_CALL, shadowOf(test.app).getNextStartedActivity().getAction());
    }

    @Test
    public void offlineShowsTheErrorAndRetryLoads() throws Exception {
        int closedPort;
        // Binding port 0 lets the system pick a free port; closing the socket leaves nothing
        // listening there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The screen reads the backend address from this preference, so it has to be written
        // before the screen opens.
        test.prefs().edit().putString("backend_url", "http://localhost:" + closedPort + "/").commit();
        ContactUsActivity screen = open();
        TestBackend.await(() -> screen.findViewById(R.id.connection_error_layout).getVisibility() == View.VISIBLE);
        assertEquals(test.app.getString(R.string.check_internet), text(screen.getWindow().getDecorView(), R.id.connection_error_text));
        assertEquals(View.GONE, screen.findViewById(R.id.phone_section).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());

        // Points the preference back at the running backend, so the retry button can load again
        // without reopening the screen.
        test.prefs().edit().putString("backend_url", test.backend.url()).commit();
        screen.findViewById(R.id.action_button).performClick();
        // Checked straight after the click with no wait, so the error layout must be hidden
        // synchronously, before the new request finishes.
        assertEquals(View.GONE, screen.findViewById(R.id.connection_error_layout).getVisibility());
        // One phone row in the container shows that the retried load completed.
        TestBackend.await(() -> ((android.view.ViewGroup) screen.findViewById(R.id.phone_container)).getChildCount() == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.phone_section).getVisibility());
    }
}
