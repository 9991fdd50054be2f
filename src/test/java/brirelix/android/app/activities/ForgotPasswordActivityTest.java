/*
 * Exercises the forgot-password screen against a TestBackend; each test opens the screen fresh and
 * stops the backend afterwards. submit types into the e-mail field and fires the keyboard Done
 * action, which is what starts the check and the request here, not a button. Outcomes are read
 * from the latest toast, from the TextInputLayout's error (an empty string when there is none),
 * and from the bodies the fake backend recorded for the password-reset path.
 */
package brirelix.android.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import brirelix.android.app.R;
import brirelix.android.app.testing.TestBackend;

/** ForgotPassword: the e-mail is checked, then action 52 asks the backend to send a reset link. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    private TestBackend test;
    private ForgotPasswordActivity screen;
    private EditText email;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        screen = Robolectric.buildActivity(ForgotPasswordActivity.class, new Intent(test.app, ForgotPasswordActivity.class)).setup().get();
        email = screen.findViewById(R.id.edit_email);
    }

    @After
    public void tearDown() {
        test.stop();
    }

    private void submit(String text) {
        email.setText(text);
        // Fires Done as the keyboard would, through the field's editor-action handling.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private String fieldError() {
        CharSequence error = ((TextInputLayout) screen.findViewById(R.id.wrapper_email)).getError();
        // A null error is turned into "" so the tests can compare it with assertEquals.
        return error == null ? "" : error.toString();
    }

    @Test
    public void aKnownEmailGetsTheResetLinkAndTheFieldIsCleared() throws Exception {
        assertEquals("Forgot password", screen.getSupportActionBar().getTitle().toString());
        submit("ada@example.com");
        // The backend answers off the main thread; the test polls until some toast exists.
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("We have sent a link to reset your password to ada@example.com.", ShadowToast.getTextOfLatestToast());
        // Success clears the field; the unknown-address test shows that a refusal keeps the typed
        // text.
        assertEquals("", email.getText().toString());
        // The request body is JSON carrying the typed address under "email".
        assertEquals("ada@example.com", test.backend.requests("/account/password_reset").get(0).json().getAsJsonObject().get("email").getAsString());
    }

    @Test
    public void anUnknownEmailKeepsTheFieldAndShowsTheBackendsMessage() throws Exception {
        submit("nobody@example.com");
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No account uses this e-mail.", ShadowToast.getTextOfLatestToast());
        assertEquals("nobody@example.com", email.getText().toString());
    }

    @Test
    public void anEmptyOrMalformedEmailShowsTheFieldErrorAndOfflineTheCheckInternetMessage() throws Exception {
        // Whitespace alone counts as empty and gives the "please enter" error, not the "valid
        // e-mail" one.
        submit("  ");
        assertEquals(test.app.getString(R.string.please_enter_email), fieldError());
        submit("ada@");
        assertEquals(test.app.getString(R.string.please_enter_valid_email), fieldError());

        ConnectivityManager manager = (ConnectivityManager) test.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the second half of the test.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the screen clears the field error, since the address is valid,
        // toasts check_internet and sends nothing.
        shadowOf(manager).setActiveNetworkInfo(null);
        submit("ada@example.com");
        assertEquals("", fieldError());
        assertEquals(test.app.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(manager).setActiveNetworkInfo(online);
        submit("ada@example.com");
        // The offline toast is still the latest, so the wait needs the reply's own text rather
        // than any non-null toast.
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast().startsWith("We have sent"));
        // Only one request was recorded, so the offline submit never reached the backend.
        assertEquals("only the online request was sent", 1, test.backend.requests("/account/password_reset").size());
    }

    @Test
    public void backToLoginClosesTheScreen() {
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.button_back_to_login).performClick();
        assertTrue(screen.isFinishing());
    }
}
