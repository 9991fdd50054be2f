/*
 * Keeps process-wide state for the storefront SDK and turns the current checkout into order
 * summary data. Static fields hold the application context, the signed-in customer and access
 * token, and two GraphClient instances, while the lazily created singleton holds the checkout,
 * shop and local discount. getInstance must run first, because it captures the context that every
 * later static or instance method reads. initializeBuyClient then restores the customer from
 * SharedPreferences JSON and builds the GraphClient, either with a 20-minute cache-first policy or
 * by reusing the no-cache client. getOrderDetailsFromCheckOut converts the checkout and discount
 * into ordered summary rows, saves them through ApiController, and returns them in a Bundle
 * together with the address, line items, total quantity and total price.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.HttpCachePolicy;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.sdk.model.Checkout;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import ecommerce.plobalapps.shopify.sdk.model.DiscountCoupon;
import ecommerce.plobalapps.shopify.sdk.model.CartLineItem;
import ecommerce.plobalapps.shopify.sdk.model.Shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import privaza.android.baselib.core.ApiController;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.ErrorReportTask;
import privaza.android.baselib.model.OrderDetailsItemModel;

public class SDKUtility {

    /**
     * These are static rather than instance fields, so every holder of SDKUtility sees the same
     * customer. clearCustomer resets them.
     */
    private static Customer.CustomerAccessToken customerAccessToken;
    private static Customer customer;

    private static SDKUtility instance = null;
    private static GraphClient graphClient;
    private static GraphClient noCacheGraphClient;
    private static Context myContext;

    public static void setCustomerAccessToken(Customer.CustomerAccessToken token) {
        customerAccessToken = token;
    }

    public static void setCustomer(Customer customer) {
        SDKUtility.customer = customer;
    }

    private Checkout checkoutNew;
    private Shop shop;
    private DiscountCoupon localDiscount;
    public static final int ERROR_TYPE_SOLD_OUT = -1000;
    public static final int ERROR_TYPE_DEFAULT = -4000;
    public static List<CartLineItem> CartLineItemList;

    private SDKUtility() {

    }

    /**
     * Only the first call stores a context and creates the instance; the context passed on later
     * calls is ignored. The application context is kept, not the caller's context.
     */
    static public SDKUtility getInstance(Context context) {
        if(instance == null) {
            myContext = context.getApplicationContext();
            instance = new SDKUtility();
        }
        return instance;
    }

    public void setCheckoutNew(Checkout checkoutNew){
        this.checkoutNew =checkoutNew;
    }

    public void setLocalDiscount(DiscountCoupon localDiscount) {
        this.localDiscount =localDiscount;
    }

    public void setShop(Shop shop){
        this.shop =shop;
    }

    /**
     * Returns whatever initializeBuyClient last built. Before that call, or after clearSDK, this
     * is null.
     */
    public static GraphClient graphClient() {
        return graphClient;
    }

    /**
     * Builds the client once and reuses it on later calls. It gets a 10 MiB cache directory but,
     * unlike the client in initializeBuyClient, no default cache policy. If building throws, the
     * error is reported and null is returned, and the next call tries again.
     */
    public static GraphClient getNoCacheGraphClient() {
       try{
           if(noCacheGraphClient == null){
               final OkHttpClient okHttpClient = httpClient();
               Utility utility = Utility.getInstance(myContext);
               String myShopifyUrl = utility.getShop_url();
               // The builder blocks are Kotlin lambdas returning Unit, so the Java lambdas must
               // return kotlin.Unit.INSTANCE.
               noCacheGraphClient = GraphClient.Companion.build(myContext, myShopifyUrl, utility.get_Sdk_api_key(), builder -> {
                   builder.httpClient(okHttpClient);
                   builder.httpCache(myContext.getCacheDir(), cacheBuilder -> {
                       cacheBuilder.cacheMaxSizeBytes(10 * 1024 * 1024);  // 10 MiB
                       return kotlin.Unit.INSTANCE;
                   });
                   return kotlin.Unit.INSTANCE;
               });
           }
       }catch (Exception e){
           new ErrorReportTask(myContext, e, AppSession.config.getApp_id(), "", SDKUtility.class.getSimpleName()).execute();
       }
        return noCacheGraphClient;
    }

    public static Customer.CustomerAccessToken getCustomerAccessToken() {
        return customerAccessToken;
    }

    public static Customer getCustomer() {
        return customer;
    }

    public DiscountCoupon getLocalDiscount() {
        return localDiscount;
    }

    public Checkout getCheckoutNew() {
        return checkoutNew;
    }

    public Shop getShop() {
        return shop;
    }

    /**
     * Restores saved customer data only when a non-empty token string is stored, and never
     * overwrites a token or customer already in memory. The customer object is read only in that
     * branch, so a stored customer without a stored token is not loaded.
     */
    public void initializeBuyClient() {
        Utility utility = Utility.getInstance(myContext);
        String shopUrl = utility.getShop_url();
        utility.getApp_api_key();

        SharedPreferences prefs = myContext.getSharedPreferences(Utility.USER_BASIC_DETAILS, Context.MODE_PRIVATE);

        Gson gson = new Gson();
        String stringCustomerAccessToken = prefs.getString(Utility.CUSTOMERTOKEN, "");
        if (!TextUtils.isEmpty(stringCustomerAccessToken)) {
            if (getCustomerAccessToken() == null) {
                setCustomerAccessToken(gson.fromJson(stringCustomerAccessToken, Customer.CustomerAccessToken.class));
            }
            if (getCustomer() == null) {
                String stringCustomer = prefs.getString(Utility.CUSTOMEROBJECT, "");
                if (!TextUtils.isEmpty(stringCustomer)) {
                    setCustomer(gson.fromJson(stringCustomer, Customer.class));
                }
            }
        }
        try {
            // With caching enabled, responses are served from the disk cache while an entry is
            // younger than 20 minutes, before falling back to the network.
            if(utility.isSDKCacheEnable()){
                final OkHttpClient okHttpClient = httpClient();
                graphClient = GraphClient.Companion.build(myContext, shopUrl, utility.get_Sdk_api_key(), builder -> {
                    builder.httpClient(okHttpClient);
                    builder.httpCache(myContext.getCacheDir(), cacheBuilder -> {
                        cacheBuilder.cacheMaxSizeBytes(10 * 1024 * 1024);  // 10 MiB
                        cacheBuilder.defaultCachePolicy(HttpCachePolicy.Default.CACHE_FIRST.expireAfter(20, TimeUnit.MINUTES));
                        return kotlin.Unit.INSTANCE;
                    });
                    return kotlin.Unit.INSTANCE;
                });
            }else {
                // With caching disabled, graphClient and noCacheGraphClient end up as the same
                // object.
                graphClient = getNoCacheGraphClient();
            }
        } catch (Exception e) {
            new ErrorReportTask(myContext, e, AppSession.config.getApp_id(), "", SDKUtility.class.getSimpleName()).execute();
        }
    }

    /**
     * After this, graphClient() returns null until initializeBuyClient runs again, while
     * getNoCacheGraphClient rebuilds its client on its next call.
     */
    public void clearSDK(){
        graphClient = null;
        noCacheGraphClient = null;
    }

    public void clearCheckOut(){
        this.checkoutNew = null;
    }

    /**
     * This clears the static fields for every user of the class but leaves SharedPreferences
     * untouched, so a later initializeBuyClient restores the customer again if the JSON is still
     * stored.
     */
    public void clearCustomer(){
        this.customer = null;
        this.customerAccessToken =null;
    }

    /**
     * The app's one client (ApiProvider) with connect, read and write timeouts of one minute each
     * (60000 ms).
     */
    private static OkHttpClient httpClient() {
        // newBuilder starts from the shared client's configuration, so interceptors and the
        // connection pool carry over and only the timeouts change.
        final OkHttpClient.Builder httpClientBuilder = ApiProvider.getInstance().getClient(myContext).newBuilder();
        httpClientBuilder
                .connectTimeout(TimeUnit.MINUTES.toMillis(1), TimeUnit.MILLISECONDS)
                .readTimeout(TimeUnit.MINUTES.toMillis(1), TimeUnit.MILLISECONDS)
                .writeTimeout(TimeUnit.MINUTES.toMillis(1), TimeUnit.MILLISECONDS);
        return httpClientBuilder.build();
    }

    /**
     * Returns an empty Bundle when no checkout is set. Rows are added in a fixed order: subtotal,
     * shipping, gift cards, discount, then tax. Charges use isAdd true and deductions use isAdd
     * false.
     */
    public Bundle getOrderDetailsFromCheckOut() {
        Bundle bundleCheckOutDetails = new Bundle();

        try {
            Checkout checkOutModel = getCheckoutNew();
            Gson gson = new Gson();


            if (checkOutModel != null) {
                DiscountCoupon discountCoupon = getLocalDiscount();
                ArrayList<OrderDetailsItemModel> listOrderDetails = new ArrayList<>();

                if (checkOutModel.shippingAddress != null) {
                    String addressModel = gson.toJson(checkOutModel.shippingAddress);
                    bundleCheckOutDetails.putString(myContext.getString(R.string.address_model), addressModel);
                }
                if(checkOutModel.subtotalPrice!=null){
                    OrderDetailsItemModel orderDetailsItemModel = new OrderDetailsItemModel();
                    orderDetailsItemModel.setName(myContext.getString(R.string.order_total));
                    // The value is parsed through its string form. A subtotal of 50.00 with an
                    // applied coupon amount of 5 that should be added to the total gives an
                    // order-total row of 55.0, and the coupon then appears as its own 5.0 row with
                    // isAdd false.
                    float amount = Float.parseFloat(String.valueOf(checkOutModel.subtotalPrice));
                    if (discountCoupon != null && !TextUtils.isEmpty(discountCoupon.code)) {
                        if (discountCoupon.applied) {
                            // A null or non-numeric coupon amount throws here. The catch below
                            // then returns the Bundle without any order rows.
                            float couponDiscountAmount = Float.parseFloat(discountCoupon.amount);
                            if (discountCoupon.shouldAddToTotal()) {
                                amount = amount + couponDiscountAmount;
                            }
                        }
                    }
                    orderDetailsItemModel.setAmount(amount);
                    orderDetailsItemModel.setIsAdd(true);
                    listOrderDetails.add(orderDetailsItemModel);
                }
                //adding Shipping Rate
                float tempShipRate = -1;

                if (checkOutModel.shippingRate != null) {
                    Checkout.ShippingRate shippingRate = checkOutModel.shippingRate;
                    if (shippingRate != null) {
                        if (shippingRate != null) {
                            // A null price becomes the text "null", whose parse throws and ends
                            // the method in the catch block.
                            String myFloat = String.valueOf(shippingRate.price);
                            tempShipRate = Float.parseFloat(myFloat);
                        } else {
                            tempShipRate = 0;
                        }
                        if (tempShipRate > -1) {
                            OrderDetailsItemModel item = new OrderDetailsItemModel();
                            item.setId(myContext.getString(R.string.tag_shipping_rate));
                            item.setName(myContext.getString(R.string.title_shipping_charge));
                            item.setAmount(tempShipRate);
                            item.setIsAdd(true);
                            listOrderDetails.add(item);
                        }
                    }
                }

                //adding Gift card
                if (checkOutModel.appliedGiftCards != null) {
                    List<Checkout.GiftCard> listGiftCard = checkOutModel.appliedGiftCards;
                    if (listGiftCard.size() > 0) {
                        for (int i=0; i< listGiftCard.size(); i++) {
                            Checkout.GiftCard giftCard = listGiftCard.get(i);
                            // Null entries are skipped. Each remaining card becomes a row whose
                            // name is the card's Gson JSON and whose amount is amountUsed.
                            if(giftCard != null){
                                String giftCardJson = gson.toJson(giftCard);
                                OrderDetailsItemModel item = new OrderDetailsItemModel();
                                item.setId(myContext.getString(R.string.tag_gift_card));
                                item.setName(giftCardJson);
                                item.setIsAdd(false);
                                item.setAmount(giftCard.amountUsed.floatValue());
                                listOrderDetails.add(item);
                            }
                        }
                    }
                }

                //adding Discount Code
                if (discountCoupon != null && !TextUtils.isEmpty(discountCoupon.code)) {
                    if (discountCoupon.applied) {
                        String discountCouponJson = gson.toJson(discountCoupon);
                        OrderDetailsItemModel item = new OrderDetailsItemModel();
                        item.setId(myContext.getString(R.string.tag_discount_coupon));
                        item.setName(discountCouponJson);
                        item.setIsAdd(false);
                        item.setAmount(Float.parseFloat(discountCoupon.amount));
                        listOrderDetails.add(item);
                    }
                }
                //Adding Tax
                if (checkOutModel.totalTax != null && Float.parseFloat(String.valueOf(checkOutModel.totalTax)) > 0 && !checkOutModel.taxesIncluded) {
                    OrderDetailsItemModel item = new OrderDetailsItemModel();
                    item.setName(myContext.getString(R.string.tax_title));
                    item.setAmount( Float.parseFloat(String.valueOf(checkOutModel.totalTax)));
                    item.setIsAdd(true);
                    listOrderDetails.add(item);
                }

                ApiController apiController = ApiController.getInstance(myContext);
                // The rows are saved only if every row was built without an exception.
                apiController.saveOrderDetails(listOrderDetails);

                bundleCheckOutDetails.putParcelableArrayList(myContext.getString(R.string.cart_order_details), listOrderDetails);

                if (checkOutModel.lineItems != null) {
                    List<CartLineItem> listLineItems = checkOutModel.lineItems;
                    // The cast assumes the list instance is Serializable. If it is not, the
                    // ClassCastException is caught below and the quantity and price entries are
                    // skipped.
                    bundleCheckOutDetails.putSerializable(myContext.getString(R.string.line_item_model), (Serializable) listLineItems);
                    int totalQuantity = 0;
                    for (int i = 0; i < listLineItems.size(); i++) {
                        // Quantities are summed across lines, so lines with quantities 2 and 3
                        // store the string "5".
                        totalQuantity = totalQuantity + listLineItems.get(i).quantity;
                    }
                    bundleCheckOutDetails.putString(myContext.getString(R.string.total_quantity), String.valueOf(totalQuantity));

                }
                if (!TextUtils.isEmpty(checkOutModel.totalPrice)) {
                    bundleCheckOutDetails.putString(myContext.getString(R.string.total_price), checkOutModel.totalPrice);

                }

            }
        } catch (Exception ex) {
            // Entries already put before a failure stay in the returned Bundle. For example, the
            // address survives when a later parse throws.
            ErrorReportTask errorReportTask = new ErrorReportTask(myContext,ex, AppSession.config.getApp_id() , "" ,SDKUtility.class.getSimpleName() );
            errorReportTask.execute();
        }

        return bundleCheckOutDetails;
    }
}
