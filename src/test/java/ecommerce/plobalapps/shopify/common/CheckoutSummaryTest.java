/*
 * Checks how SDKUtility turns the stored checkout and the local discount coupon into the order
 * summary Bundle. Each test stores a checkout built with Gson and a coupon on the instance from
 * getInstance, calls getOrderDetailsFromCheckOut and compares the flattened line list. The summary
 * is also saved to preferences, and a bad coupon amount is posted to the backend's error endpoint.
 */
package ecommerce.plobalapps.shopify.common;

import android.os.Bundle;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import brirelix.android.app.testing.TestBackend;
import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.sdk.model.Checkout;
import ecommerce.plobalapps.shopify.sdk.model.DiscountCoupon;
import privaza.android.baselib.core.ApiController;
import privaza.android.baselib.model.OrderDetailsItemModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SDKUtility.getOrderDetailsFromCheckOut turns the checkout into the order summary. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutSummaryTest {
    /**
     * Started fresh before each test and stopped after it, so preferences and recorded requests do
     * not carry over.
     */
    private TestBackend t;
    private SDKUtility sdk;

    @Before
    public void setUp() throws Exception {
        t = TestBackend.start();
        sdk = SDKUtility.getInstance(t.app);
    }

    @After
    public void tearDown() {
        t.stop();
    }

    /**
     * The base checkout has a subtotal of 90, tax of 7.2 not included, shipping of 5.5, a 20 gift
     * card and items of quantity 2 and 3. extra is spliced in before the closing brace, and a
     * repeated key such as taxesIncluded takes its last value.
     */
    private static Checkout checkout(String extra) {
        return new Gson().fromJson("{\"subtotalPrice\":90,\"totalTax\":7.2,\"taxesIncluded\":false,\"totalPrice\":\"82.70\","
                + "\"shippingAddress\":{\"city\":\"Lyon\"},\"shippingRate\":{\"title\":\"Standard\",\"price\":5.5},"
                + "\"appliedGiftCards\":[{\"amountUsed\":20}],\"lineItems\":[{\"quantity\":2},{\"quantity\":3}]" + extra + "}", Checkout.class);
    }

    private static DiscountCoupon coupon(String json) {
        return new Gson().fromJson(json, DiscountCoupon.class);
    }

    /**
     * Renders each line as its id (or its name when id is null), then " +" or " -" from isAdd,
     * then the amount, so one string checks order, sign and value.
     */
    private String lines(Bundle summary) {
        StringBuilder text = new StringBuilder();
        ArrayList<OrderDetailsItemModel> lines = summary.getParcelableArrayList(t.app.getString(R.string.cart_order_details));
        for (OrderDetailsItemModel line : lines) {
            text.append(line.getId() == null ? line.getName() : line.getId()).append(line.isAdd() ? " +" : " -").append(line.getAmount()).append("; ");
        }
        return text.toString();
    }

    @Test
    public void turnsTheCheckoutIntoOrderLines() throws Exception {
        sdk.setCheckoutNew(checkout(""));
        sdk.setLocalDiscount(coupon("{\"code\":\"SAVE10\",\"applied\":true,\"amount\":\"10\",\"targetType\":\"line_item\"}"));
        Bundle summary = sdk.getOrderDetailsFromCheckOut();

        // The order total is the subtotal 90 plus the line_item coupon of 10 added back, giving
        // 100. The Tax line shows because taxesIncluded is false.
        assertEquals("Order total +100.0; tag_shipping_rate +5.5; tag_gift_card -20.0; tag_discount_coupon -10.0; Tax +7.2; ", lines(summary));
        // The sum of the item quantities, 2 + 3 = 5.
        assertEquals("5", summary.getString(t.app.getString(R.string.total_quantity)));
        assertEquals("82.70", summary.getString(t.app.getString(R.string.total_price)));
        assertEquals("Lyon", new JSONObject(summary.getString(t.app.getString(R.string.address_model))).getString("city"));
        assertEquals(2, ((List<?>) summary.getSerializable(t.app.getString(R.string.line_item_model))).size());
        // The same five lines are saved as a JSON array under ApiController.ORDER_DETAILS.
        JSONArray saved = new JSONArray(t.prefs().getString(ApiController.ORDER_DETAILS, ""));
        assertEquals(5, saved.length());
        assertEquals("Order total", saved.getJSONObject(0).getString("name"));
    }

    @Test
    public void onlyALineItemCouponIsAddedBackAndIncludedTaxIsNoLine() {
        sdk.setCheckoutNew(checkout(",\"taxesIncluded\":true"));
        sdk.setLocalDiscount(coupon("{\"code\":\"FREESHIP\",\"applied\":true,\"amount\":\"5.5\",\"targetType\":\"shipping_line\"}"));
        // A shipping_line coupon is not added back, so the total stays at 90. With included tax
        // there is no Tax line.
        assertEquals("Order total +90.0; tag_shipping_rate +5.5; tag_gift_card -20.0; tag_discount_coupon -5.5; ", lines(sdk.getOrderDetailsFromCheckOut()));

        sdk.setLocalDiscount(coupon("{\"code\":\"LATER\",\"applied\":false,\"amount\":\"5\",\"targetType\":\"line_item\"}"));
        // An unapplied coupon adds no discount line.
        assertFalse(lines(sdk.getOrderDetailsFromCheckOut()).contains("tag_discount_coupon"));
    }

    @Test
    public void aBrokenCouponIsReportedAndLeavesNoLines() throws Exception {
        sdk.setCheckoutNew(checkout(""));
        sdk.setLocalDiscount(coupon("{\"code\":\"SAVE10\",\"applied\":true,\"amount\":\"ten\",\"targetType\":\"line_item\"}"));
        Bundle summary = sdk.getOrderDetailsFromCheckOut();

        // The failed parse drops the order lines, but the address is still put in the Bundle.
        assertFalse(summary.containsKey(t.app.getString(R.string.cart_order_details)));
        assertTrue(summary.containsKey(t.app.getString(R.string.address_model)));
        // The report is sent asynchronously, so the test polls until the backend has it.
        TestBackend.await(() -> t.backend.requests("/errors").size() == 1);
        JSONObject report = new JSONObject(t.backend.requests("/errors").get(0).body);
        assertEquals("SDKUtility", report.getString("source"));
        assertTrue(report.getString("error").contains("NumberFormatException"));
    }
}
