/*
 * Checks how Utility stores and clears the signed-in customer and how SDKUtility restores it.
 * storeUserDetails puts the customer's details into preferences. initializeBuyClient reads them
 * back into SDKUtility's static customer and access token, and logout or the clear methods empty
 * them again.
 */
package ecommerce.plobalapps.shopify.common;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.sdk.model.Checkout;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import privaza.android.baselib.common.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The signed-in customer's session, restored when the Storefront client is built. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSessionTest {
    private TestBackend t;
    private Utility utility;
    private Customer customer;

    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
        utility = Utility.getInstance(t.app);
        customer = new Gson().fromJson("{\"id\":\"cust-42\",\"email\":\"ada@example.com\",\"firstName\":\"Ada\","
                + "\"accessToken\":{\"accessToken\":\"customer-token\"}}", Customer.class);
        // The shop URL and Storefront key are stored up front for initializeBuyClient.
        t.prefs().edit().putString("shop_url", "demo-outfitters.myshopify.com").putString("sdk_api_key", "storefront-token-77").commit();
    }

    @After
    public void tearDown() {
        t.stop();
    }

    @Test
    public void storesAndClearsTheSignedInCustomer() {
        assertFalse(utility.IsUserLoggedIn());
        utility.storeUserDetails("cust-42", new Date(), "ada@example.com", "Ada", "Lovelace", "555 0100", customer);
        assertTrue(utility.IsUserLoggedIn());
        assertEquals("ada@example.com", utility.getKeyValuePair(Utility.EMAIL));

        // Seeds review images and a page number so the test can see logout reset them: the list is
        // emptied and the page goes back to 1.
        AppSession.localImages.add("/sdcard/review.jpg");
        AppSession.localImagePage = 3;
        utility.logoutLocally();
        assertFalse(utility.IsUserLoggedIn());
        // After logout, a stored key reads as an empty string.
        assertEquals("", utility.getKeyValuePair(Utility.EMAIL));
        assertTrue(AppSession.localImages.isEmpty());
        assertEquals(1, AppSession.localImagePage);
    }

    @Test
    public void halfOfTheTokenLifetimeIsStoredAsRenewDays() {
        Customer.CustomerAccessToken token = new Customer.CustomerAccessToken();
        // The lifetime is 30 days plus one hour, so half is 15 days and 30 minutes. The stored
        // whole-day count is therefore 15 even after the clock moves a little before
        // storeRenewDays reads it.
        token.expiresAt = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30) + TimeUnit.HOURS.toMillis(1));
        utility.storeRenewDays(token);
        assertEquals("15", utility.getKeyValuePair(Utility.RENEW_DAYS));
    }

    @Test
    public void theBuyClientRestoresTheCustomer() throws Exception {
        utility.storeUserDetails("cust-42", new Date(), "ada@example.com", "Ada", "Lovelace", "", customer);
        SDKUtility sdk = SDKUtility.getInstance(t.app);
        // Per the assertions, this restores the stored customer and its access token into
        // SDKUtility.
        sdk.initializeBuyClient();

        assertEquals("ada@example.com", SDKUtility.getCustomer().email);
        assertEquals("customer-token", SDKUtility.getCustomerAccessToken().accessToken);

        sdk.setCheckoutNew(new Checkout());
        // clearCheckOut and clearCustomer null the checkout, the customer and the token.
        sdk.clearCheckOut();
        sdk.clearCustomer();
        assertNull(sdk.getCheckoutNew());
        assertNull(SDKUtility.getCustomer());
        assertNull(SDKUtility.getCustomerAccessToken());
    }
}
