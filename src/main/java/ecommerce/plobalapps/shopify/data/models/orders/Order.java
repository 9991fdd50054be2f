/*
 * Holds one order as public fields plus a private line-item list. It crosses Parcel boundaries by
 * serialising the whole object into a single JSON string with Gson and reading it back.
 */
package ecommerce.plobalapps.shopify.data.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import ecommerce.plobalapps.shopify.sdk.model.CartLineItem;

/**
 * A customer's order: its ids (the shop's admin id and the Storefront key), name, date, total,
 * payment and fulfilment status (as given and as the upper-case code), status and customer URLs,
 * its line items and the fulfilments shipped so far. It travels between screens as JSON.
 */
public class Order implements Parcelable {
    /**
     * One Gson with a fixed date pattern serves both directions, so createdAt is written and read
     * in the same form.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    public String id, orderKey, name;
    public Date createdAt;
    public BigDecimal price = BigDecimal.ZERO;
    public String financialStatus, financialStatusCode, fulfillmentStatus, fulfillmentStatusCode;
    public String orderStatusUrl, customerUrl;
    public ArrayList<Fulfillment> fulfillmentList = new ArrayList<>();
    /**
     * Final and exposed only through lineItems(), so callers add to this list instead of replacing
     * it.
     */
    private final ArrayList<CartLineItem> lineItems = new ArrayList<>();

    public ArrayList<CartLineItem> lineItems() {
        return lineItems;
    }

    /** One shipment: its tracking (status) URL and the items it holds. */
    public static class Fulfillment {
        public String statusUrl;
        public ArrayList<CartLineItem> lineItems = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole order, line items and fulfilments included, goes in as one string, so every
        // nested type must be something Gson can serialise.
        dest.writeString(GSON.toJson(this));
    }

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            // Reads back the single string written above, and Gson builds a new Order from it.
            return GSON.fromJson(source.readString(), Order.class);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
