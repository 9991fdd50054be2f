/*
 * Tests the trial-expired lock screen, opened with a message and a preview code in its intent
 * extras. formShows is true when layout_success is visible and layout_trial_form is gone; the
 * tests treat that state as the contact form being open. fill types an e-mail and a phone number
 * and presses submit. The answer comes from the fake backend's trial-contact path, and message()
 * reads the screen's text view, which a successful answer replaces. Back only closes the form: the
 * activity never finishes and starts nothing.
 */
package brirelix.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;

/** FreeTrialExpired: a lock screen with the message it is given and a contact form (action 54); it unlocks nothing. */
@RunWith(RobolectricTestRunner.class)
public class FreeTrialExpiredActivityTest {
    private TestBackend test;
    private FreeTrialExpiredActivity screen;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        // Both extras are keyed by the app's string resources: R.string.message for the text
        // shown, and the preview-code key for the code later sent with the form.
        Intent intent = new Intent(test.app, FreeTrialExpiredActivity.class)
                .putExtra(test.app.getString(R.string.message), "Your free trial ended on 1 May.")
                .putExtra(test.app.getString(R.string.preview_activity_preview_code), "PV-1");
        screen = Robolectric.buildActivity(FreeTrialExpiredActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        test.stop();
    }

    private boolean formShows() {
        // Both conditions must hold; a layout where only one switched counts as closed.
        return screen.findViewById(R.id.layout_success).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.layout_trial_form).getVisibility() == View.GONE;
    }

    private void fill(String email, String phone) {
        ((EditText) screen.findViewById(R.id.et_email)).setText(email);
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    private String message() {
        return ((TextView) screen.findViewById(R.id.txt_trial_message)).getText().toString();
    }

    @Test
    public void showsItsMessageAndBackCannotLeaveIt() {
        assertEquals("Your free trial ended on 1 May.", message());
        // The lock screen hides its toolbar.
        assertEquals(View.GONE, screen.findViewById(R.id.toolbar).getVisibility());
        // With the form closed, back leaves the screen running.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertFalse(formShows());
    }

    @Test
    public void theButtonsOpenTheFormWhichSendsTheContactAndShowsTheAnswerButUnlocksNothing() throws Exception {
        // Buy now and contact support open the same form; back in between closes it without
        // finishing the activity.
        screen.findViewById(R.id.btn_buy_now).performClick();
        assertTrue(formShows());
        screen.onBackPressed();
        assertFalse(formShows());
        screen.findViewById(R.id.btn_contact_support).performClick();
        assertTrue(formShows());

        fill("ada@example.com", "+15550100");
        // The reply arrives asynchronously; its text embeds the submitted e-mail and the backend's
        // request number.
        TestBackend.await(() -> message().startsWith("Thank you!"));
        assertEquals("Thank you! Our team will contact you at ada@example.com (request 1).", message());
        // After success the form closes and the e-mail field is emptied.
        assertFalse(formShows());
        assertEquals("", ((EditText) screen.findViewById(R.id.et_email)).getText().toString());
        JsonObject sent = test.backend.requests("/app/trial_contact").get(0).json().getAsJsonObject();
        assertEquals("+15550100", sent.get("phone").getAsString());
        assertEquals("PV-1", sent.get("preview_code").getAsString());
        // app_details is sent as a JSON string, so the check looks for the app_id pair inside that
        // text.
        assertTrue(sent.get("app_details").getAsString().contains("\"app_id\":\"demo-app\""));

        // still locked: nothing opened, and back still stays
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // peekNextStartedActivity leaves the queue alone; null means the form's success started no
        // other screen.
        assertNull(shadowOf(test.app).peekNextStartedActivity());
    }

    @Test
    public void theFormChecksEmailAndPhoneBeforeSending() throws Exception {
        screen.findViewById(R.id.btn_contact_support).performClick();
        // Checks run in order: empty e-mail, malformed e-mail, then phone; each failure only
        // toasts and keeps the form open.
        fill("", "+15550100");
        assertEquals(test.app.getString(R.string.please_enter_email), ShadowToast.getTextOfLatestToast());
        fill("ada@", "+15550100");
        assertEquals(test.app.getString(R.string.please_enter_valid_email), ShadowToast.getTextOfLatestToast());
        fill("ada@example.com", "call me");
        assertEquals(test.app.getString(R.string.please_enter_valid_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(formShows());
        fill("ada@example.com", "+15550100");
        TestBackend.await(() -> message().startsWith("Thank you!"));
        // Exactly one request was recorded, so none of the three invalid fills reached the
        // backend.
        assertEquals("only the valid form was sent", 1, test.backend.requests("/app/trial_contact").size());
    }

    @Test
    public void aRefusedFormShowsTheScreensMessage() throws Exception {
        // The backend's client_details now come from the other-app file; the refusal toasts the
        // screen's own message and leaves the form open.
        test.backend.use("client_details", "client_details_other_app.json");
        screen.findViewById(R.id.btn_contact_support).performClick();
        fill("ada@example.com", "+15550100");
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your free trial ended on 1 May.", ShadowToast.getTextOfLatestToast());
        assertTrue(formShows());
    }
}
