/*
 * Runs the app's store requests off the main thread for bound screens. A Messenger receives each
 * request, a handler on one HandlerThread dispatches it by its what to one action method, and the
 * returned Bundle goes back to the sender's Messenger. The actions call the backend through the
 * shared HTTP client and read or write shared state: AppSession.config, SharedPreferences, and the
 * cart and wishlist managers. Because one thread serves every request, requests run one at a time
 * in arrival order. A buy-now validation changes which items a later web checkout sends.
 */
package brirelix.android.app.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import brirelix.android.app.R;
import brirelix.android.app.utils.helpers.AppHelper;
import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.GetConfigHandler;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.data.ShopDataHelper;
import ecommerce.plobalapps.shopify.sdk.model.Customer;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import privaza.android.baselib.common.AppSession;
import privaza.android.baselib.common.LogUtil;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.common.WishListManager;
import privaza.android.baselib.helper.CartManager;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;

/**
 * The app's bound service. Screens send it requests as Messages (what = action id, a Bundle, and
 * the Messenger to reply to); it does the work on its own thread, talking to the store backend, and
 * replies with the same what and a Bundle holding REQUEST_STATUS, TAG, RESPONSE and the keys the
 * screen reads.
 */
public class AppService extends Service {
    /**
     * Worker thread whose looper runs every request; it is created in onCreate and quit in
     * onDestroy.
     */
    private HandlerThread worker;
    /**
     * Wraps the request handler; its binder is what bound screens receive and send their requests
     * to.
     */
    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        worker = new HandlerThread("AppService");
        // Started before getLooper is read, since an unstarted HandlerThread has no looper to
        // give; blocking network calls in the actions therefore never run on the main thread.
        worker.start();
        messenger = new Messenger(new RequestHandler(worker.getLooper()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, so all bound screens share the one worker queue.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // quitSafely lets messages already due finish, then stops the looper; requests sent after
        // that are not handled.
        worker.quitSafely();
        super.onDestroy();
    }

    private class RequestHandler extends Handler {
        RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // A request without extras is handled as an empty Bundle, so actions can read keys
            // without a null check.
            Bundle reply = handle(msg.what, data == null ? new Bundle() : data);
            // Nothing is sent when the action has no reply (an unknown what, an activity log) or
            // the sender gave no replyTo.
            if (reply != null && msg.replyTo != null) {
                // The reply reuses the request's what so the screen can tell which action
                // answered.
                Message answer = Message.obtain(null, msg.what);
                answer.setData(reply);
                try {
                    msg.replyTo.send(answer);
                } catch (RemoteException e) {
                    // the screen is gone
                }
            }
        }
    }

    /** Does one action; returns the reply, or null when the action has none. */
    Bundle handle(int what, Bundle data) {
        // Dispatches on the action id; the default null means unknown ids get no reply at all.
        switch (what) {
            // 9 is the cart's add/update/delete; a request without a cart item asks for the shop's status
            case 9: return data.containsKey(getString(R.string.cart_item)) ? cart(data) : shopStatus();
            case 10: return wishlist(data);
            case 50: return description(data);
            case 59: return limespot(data);
            case 12: return sortOptions();
            case 34: return productConfig(data);
            case 16: return checkoutViewType(data);
            case 31: return validateBuyNow(data);
            case 43: return webCheckout(data);
            case 1:
                return clientDetails(data);
            case 8:
                return login(data);
            case 33:
                return getFilters(data);
            case 42:
                return customerAccountSettings();
            case 60:
                return currencyRate();
            case 21:
                return contactDetails();
            case 52:
                return passwordReset(data);
            case 54:
                return trialContact(data);
            default:
                return null;
        }
    }

    private String backend(String path) {
        // The path is appended verbatim to the configured backend URL, so query strings built by
        // callers arrive exactly as concatenated.
        return Utility.getInstance(this).getBackendUrl() + path;
    }

    /** POSTs JSON and returns the answer's code and body, whatever the code. */
    private Response post(String url, JSONObject body) throws IOException {
        // execute is synchronous and returns non-2xx answers too, so callers check isSuccessful;
        // the caller owns the Response and must close it, as each try-with-resources here does.
        return ApiProvider.getInstance().getClient(this).newCall(new Request.Builder().url(url)
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build()).execute();
    }

    /** Action 1: posts the app details and answers the client details (RESPONSE "" when unreachable). */
    private Bundle clientDetails(Bundle data) {
        Bundle reply = new Bundle();
        // Any failure, network or JSON, ends in the catch with an empty RESPONSE; a non-2xx answer
        // still returns its body with REQUEST_STATUS false.
        try (Response response = post(backend("app/client_details"), new JSONObject().put("app_details", data.getString("app_details")))) {
            reply.putBoolean("REQUEST_STATUS", response.isSuccessful());
            reply.putString("RESPONSE", response.body().string());
        } catch (Exception e) {
            reply.putBoolean("REQUEST_STATUS", false);
            reply.putString("RESPONSE", "");
        }
        return reply;
    }

    /** Action 8: logs a customer in; on success the shop library stores the customer. */
    private Bundle login(Bundle data) {
        Bundle reply = new Bundle();
        try (Response response = post(backend("account/login"), new JSONObject()
                .put("email", data.getString("email")).put("password", data.getString("password")))) {
            // The body is parsed before the status check so an error answer's message still
            // reaches the screen; a body that is not JSON, or a success without customer, goes to
            // the catch and reports check_internet.
            JSONObject answer = new JSONObject(response.body().string());
            if (response.isSuccessful()) {
                JSONObject json = answer.getJSONObject("customer");
                Customer customer = new Gson().fromJson(json.toString(), Customer.class);
                // Runs only on a 2xx answer: the customer's id, e-mail, names, phone and parsed
                // model are stored, then the buy client is initialized.
                Utility.getInstance(this).storeUserDetails(customer.id, null, customer.email, customer.firstName,
                        customer.lastName, json.optString("phone"), customer);
                SDKUtility.getInstance(this).initializeBuyClient();
            }
            reply.putBoolean("REQUEST_STATUS", response.isSuccessful());
            reply.putString("message", answer.optString("message"));
        } catch (Exception e) {
            reply.putBoolean("REQUEST_STATUS", false);
            reply.putString("message", getString(R.string.check_internet));
        }
        return reply;
    }

    /** Action 42: fetches the shop's customer account setting and keeps it where the library reads it. */
    private Bundle customerAccountSettings() {
        Bundle reply = new Bundle();
        try {
            String answer = ApiProvider.getInstance().execute(this, new Request.Builder()
                    .url(Utility.getInstance(this).getURL(LibConstants.REQUEST_TYPE.CUSTOMER_ACCOUNT_SETTINGS)).build());
            // getString throws when customer_account is absent, which lands in the catch with no
            // RESPONSE and leaves both stored copies of the setting unchanged.
            String setting = new JSONObject(answer).getString("customer_account");
            // The value is kept both in the in-memory session config and in client_basic_details;
            // commit blocks until written, which here holds up only the worker thread.
            AppSession.config.setCustomer_account(setting);
            getSharedPreferences("client_basic_details", MODE_PRIVATE).edit()
                    .putString(getString(R.string.customer_account), setting).commit();
            reply.putBoolean("REQUEST_STATUS", true);
            reply.putString("RESPONSE", answer);
        } catch (Exception e) {
            reply.putBoolean("REQUEST_STATUS", false);
        }
        return reply;
    }

    /** Action 60: loads the selected currency's rate against the store's currency and keeps it. */
    private Bundle currencyRate() {
        Bundle reply = new Bundle();
        CurrencyModel selected = AppSession.config.getSelectedCurrency();
        try {
            // Without a selected currency or a known store currency no request is made, and the
            // reply still reports success.
            if (selected != null && !TextUtils.isEmpty(AppSession.config.getCurrency())) {
                String answer = ApiProvider.getInstance().execute(this, new Request.Builder()
                        .url(backend("app/currency_rate?from=" + AppSession.config.getCurrency() + "&to=" + selected.getCode())).build());
                // The rate is set on the session's own CurrencyModel, so readers of
                // AppSession.config see it at once; the whole model is then saved as JSON under
                // selected_currency.
                selected.setRate(new JSONObject(answer).getDouble("rate"));
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit()
                        .putString("selected_currency", new Gson().toJson(selected)).commit();
            }
            reply.putBoolean("REQUEST_STATUS", true);
        } catch (Exception e) {
            reply.putBoolean("REQUEST_STATUS", false);
        }
        return reply;
    }

    private String appIdentifier() {
        return AppHelper.getInstance(this).getAppIdentifier(this);
    }

    /** Status request (9 without a cart item): whether the backend serves the app's shop now. */
    private Bundle shopStatus() {
        Bundle reply = new Bundle();
        try {
            // RESPONSE is the raw body; on failure it is absent and only REQUEST_STATUS false is
            // sent.
            reply.putString("RESPONSE", ApiProvider.getInstance().execute(this, new Request.Builder()
                    .url(backend("app/status?app_id=" + appIdentifier())).build()));
            reply.putBoolean("REQUEST_STATUS", true);
        } catch (Exception e) {
            reply.putBoolean("REQUEST_STATUS", false);
        }
        return reply;
    }

    /** Action 21: the shop's contact details (address, e-mail, phone) as JSON under TAG. */
    private Bundle contactDetails() {
        Bundle reply = new Bundle();
        try {
            // Unlike the other fetches, this one puts the body under TAG rather than RESPONSE.
            reply.putString("TAG", ApiProvider.getInstance().execute(this, new Request.Builder()
                    .url(backend("app/contact_details?app_id=" + appIdentifier())).build()));
            reply.putBoolean("REQUEST_STATUS", true);
        } catch (Exception e) {
            reply.putBoolean("REQUEST_STATUS", false);
        }
        return reply;
    }

    /** Action 52: asks the backend to send a password-reset link to the e-mail; the reply carries its message. */
    private Bundle passwordReset(Bundle data) {
        Bundle reply = new Bundle();
        // TAG is echoed before the request so it is present on failure too.
        reply.putString("TAG", data.getString("TAG"));
        try (Response response = post(backend("account/password_reset"), new JSONObject()
                .put("email", data.getString(getString(R.string.id_email))))) {
            reply.putBoolean("REQUEST_STATUS", response.isSuccessful());
            // The message goes under the message resource key; a non-JSON body takes the catch and
            // reports check_internet instead.
            reply.putString(getString(R.string.message), new JSONObject(response.body().string()).optString("message"));
        } catch (Exception e) {
            reply.putBoolean("REQUEST_STATUS", false);
            reply.putString(getString(R.string.message), getString(R.string.check_internet));
        }
        return reply;
    }

    /** Action 54: sends the trial screen's contact form (e-mail, phone, preview code, app details); RESPONSE is the answer. */
    private Bundle trialContact(Bundle data) {
        Bundle reply = new Bundle();
        // Every field is read with getString, so an absent one is null, and JSONObject.put with a
        // null value leaves that key out of the body.
        try (Response response = post(backend("app/trial_contact"), new JSONObject()
                .put("email", data.getString(getString(R.string.id_email)))
                .put("phone", data.getString(getString(R.string.id_phone)))
                .put("preview_code", data.getString(getString(R.string.preview_activity_preview_code)))
                .put("app_details", data.getString("app_details")))) {
            reply.putBoolean("REQUEST_STATUS", response.isSuccessful());
            reply.putString("RESPONSE", response.body().string());
        } catch (Exception e) {
            reply.putBoolean("REQUEST_STATUS", false);
            reply.putString("RESPONSE", "");
        }
        return reply;
    }

    /**
     * Action 33: the filters of the request's category (of all products without one) from the
     * store backend, as FilterModels under the list key; each value maps the other filters' values.
     */
    private Bundle getFilters(Bundle data) {
        Bundle reply = new Bundle();
        // TAG is the list resource string, the same key the filters are stored under below.
        reply.putString("TAG", getString(R.string.list));
        try {
            // HttpUrl.get throws on a malformed backend URL, which lands in the catch like any
            // other failure.
            HttpUrl.Builder url = HttpUrl.get(backend("filters")).newBuilder();
            CategoryModel category = data.getParcelable(getString(R.string.categorymodel));
            // addQueryParameter percent-encodes the id; without a category or an id no parameter
            // is sent, and the backend returns the filters of all products.
            if (category != null && category.getCategory_id() != null) {
                url.addQueryParameter("category_id", category.getCategory_id());
            }
            String answer = ApiProvider.getInstance().execute(this, new Request.Builder().url(url.build()).build());
            JSONArray list = new JSONObject(answer).getJSONArray("filters");
            ArrayList<FilterModel> filters = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                // Each array element is handed whole to FilterModel's constructor.
                filters.add(new FilterModel(list.getJSONObject(i)));
            }
            reply.putParcelableArrayList(getString(R.string.list), filters);
            reply.putBoolean("REQUEST_STATUS", true);
        } catch (Exception e) {
            reply.putBoolean("REQUEST_STATUS", false);
            // The exception's message is returned to the screen; String.valueOf turns an absent
            // message into the text null.
            reply.putString("RESPONSE", String.valueOf(e.getMessage()));
        }
        return reply;
    }

    /** A reply carrying the request's TAG. */
    private static Bundle reply(Bundle data) {
        Bundle reply = new Bundle();
        // A request without TAG gives a reply whose TAG is null.
        reply.putString("TAG", data.getString("TAG"));
        return reply;
    }

    /**
     * Action 9, the cart: TAG add (the cart item joins the cart), update (its line takes the
     * quantity under ID when given, else the item's) or delete (its line leaves the cart). The variant's tracked stock bounds
     * the quantity. Replies REQUEST_STATUS, TAG, the message under the tag's own key, the cart
     * item, is_added_to_cart (whether the item is in the cart now) and product_position as sent.
     */
    Bundle cart(Bundle data) {
        // The class loader must be set before getParcelable; otherwise the app's Parcelable
        // classes in a Bundle that came in a Message cannot be unmarshalled.
        data.setClassLoader(getClassLoader());
        Bundle reply = reply(data);
        // An absent TAG defaults to empty and, matching neither update nor delete, takes the add
        // branch.
        String tag = data.getString("TAG", "");
        ShoppingCartItem item = data.getParcelable(getString(R.string.cart_item));
        CartManager cart = CartManager.getInstance(this);
        boolean done;
        String message;
        if (tag.equals(getString(R.string.tag_update))) {
            // ID overrides the item's quantity only when present; without it the item's own
            // quantity is used.
            if (item != null && data.containsKey("ID")) {
                item.setQuantity(data.getInt("ID"));
            }
            // A null item never reaches the manager and simply fails; otherwise the manager's
            // result decides done.
            done = item != null && cart.update(item);
            message = getString(done ? R.string.cart_updated : R.string.no_quantity);
        } else if (tag.equals(getString(R.string.delete))) {
            done = item != null && cart.delete(item);
            // The removal message is used whether or not the delete succeeded.
            message = getString(R.string.removed_from_cart);
        } else {
            done = item != null && cart.add(item);
            message = getString(done ? R.string.added_to_cart : R.string.no_quantity);
        }
        if (done) {
            // the screens' cart badges follow (MainActivityContainer)
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cart_update_broadcast"));
        }
        reply.putBoolean("REQUEST_STATUS", done);
        // The message is stored twice: under the tag's own text as key, and under RESPONSE.
        reply.putString(tag, message);
        reply.putString("RESPONSE", message);
        reply.putParcelable(getString(R.string.cart_item), item);
        // True after a successful add or update, and false after any delete or failure; for
        // example, a successful update to quantity 3 replies true.
        reply.putBoolean("is_added_to_cart", done && !tag.equals(getString(R.string.delete)));
        // product_position is echoed only when the request sent it.
        if (data.containsKey("product_position")) {
            reply.putInt("product_position", data.getInt("product_position"));
        }
        return reply;
    }

    /** Action 10, the wishlist: the product (wish_list) joins it, or leaves it when it was there. */
    Bundle wishlist(Bundle data) {
        // Same class-loader requirement as in cart, before the product is read.
        data.setClassLoader(getClassLoader());
        Bundle reply = reply(data);
        ProductModel product = data.getParcelable(getString(R.string.wish_list));
        // Without a product the reply has only TAG and REQUEST_STATUS false, with no message.
        if (product == null) {
            reply.putBoolean("REQUEST_STATUS", false);
            return reply;
        }
        // toggle reports true when the product was added and false when it was removed, which
        // picks the message below.
        boolean added = WishListManager.getInstance(this).toggle(product);
        reply.putBoolean("REQUEST_STATUS", true);
        reply.putParcelable(getString(R.string.wish_list), product);
        reply.putString("RESPONSE", getString(added ? R.string.added_to_wishlist : R.string.removed_from_wishlist));
        return reply;
    }

    /**
     * Action 50, a product's description: the product's own, else the shop's (Storefront, by the
     * product's id). Replies it (bundle_pdp_desc) with whether it is a page's URL (is_desc_url)
     * and whether it brings its own CSS (is_desc_with_css); REQUEST_STATUS is false without one.
     */
    Bundle description(Bundle data) {
        data.setClassLoader(getClassLoader());
        Bundle reply = new Bundle();
        // This reply does not echo TAG.
        ProductModel product = data.getParcelable("product");
        String description = product == null ? null : product.getDescription();
        // The shop is queried only when the product has no description of its own and a graph
        // client exists.
        if (product != null && TextUtils.isEmpty(description) && SDKUtility.graphClient() != null) {
            try {
                // JSONObject.quote escapes the id into a double-quoted string literal, which the
                // query accepts as the argument.
                JSONObject shopProduct = SDKUtility.graphClient().queryGraph("query { product(id: "
                        + JSONObject.quote(product.getProduct_id()) + ") { descriptionHtml } }").optJSONObject("product");
                // optString gives an empty string for an absent field, which counts as no
                // description below.
                description = shopProduct == null ? null : shopProduct.optString("descriptionHtml");
            } catch (IOException e) {
                description = null;
            }
        }
        boolean found = !TextUtils.isEmpty(description);
        reply.putBoolean("REQUEST_STATUS", found);
        if (found) {
            reply.putString(getString(R.string.bundle_pdp_desc), description);
            reply.putBoolean(getString(R.string.is_desc_url), description.trim().matches("https?://\\S+"));
            // Any <style tag counts, wherever it appears in the description.
            reply.putBoolean(getString(R.string.is_desc_with_css), description.contains("<style"));
        }
        return reply;
    }

    /**
     * Action 59, LimeSpot (and Klaviyo) through the backend. An activity log (type ACTIVTY_LOG) is
     * posted and has no reply. Otherwise the recommendations of the type for the product or layout
     * ID come back as products (product_list and list), with the type, a title and the integration
     * they were asked for.
     */
    Bundle limespot(Bundle data) {
        data.setClassLoader(getClassLoader());
        String type = data.getString(getString(R.string.type), "");
        // The log type is compared exactly as spelled, and such requests never get a reply.
        if ("ACTIVTY_LOG".equals(type)) {
            try {
                JSONObject log = new JSONObject();
                // Every request entry becomes a string field, with ProductModels replaced by their
                // id, so the log carries TAG, type and whatever else the screen sent.
                for (String key : data.keySet()) {
                    Object value = data.get(key);
                    log.put(key, value instanceof ProductModel ? ((ProductModel) value).getProduct_id() : String.valueOf(value));
                }
                boolean klaviyo = "klaviyo".equalsIgnoreCase(data.getString("TAG"));
                // A TAG equal to that name, ignoring case, picks the other activity endpoint; the
                // answer is closed unread, and a failure is only logged.
                post(backend(klaviyo ? "klaviyo/activity" : "limespot/activity"), log).close();
            } catch (Exception e) {
                LogUtil.log("AppService", "activity not logged: " + e.getMessage());
            }
            return null;
        }
        Bundle reply = new Bundle();
        reply.putString("TAG", data.getString("TAG"));
        reply.putString(getString(R.string.type), type);
        // Integrations are passed back unchanged from the request.
        reply.putSerializable(getString(R.string.integrations), data.getSerializable(getString(R.string.integrations)));
        try {
            // Type and ID are URI-encoded; an absent ID is sent as an empty id.
            String url = backend("limespot/recommendations?type=" + Uri.encode(type) + "&id=" + Uri.encode(data.getString("ID", "")));
            JSONObject answer = new JSONObject(ApiProvider.getInstance().execute(this, new Request.Builder().url(url).build()));
            String source = data.getString(getString(R.string.tag_analytics_macro_source_screen), "");
            ArrayList<ProductModel> products = new ArrayList<>();
            JSONArray list = answer.getJSONArray("products");
            for (int i = 0; i < list.length(); i++) {
                // Each product is parsed with the request's source screen, which defaults to
                // empty.
                products.add(ShopDataHelper.getInstance(this).parseProduct(list.getJSONObject(i), source, false));
            }
            reply.putBoolean("REQUEST_STATUS", true);
            reply.putParcelableArrayList(getString(R.string.product_list), products);
            // The same list object goes under both keys.
            reply.putParcelableArrayList(getString(R.string.list), products);
            reply.putBoolean("products_end", true);
            reply.putString(getString(R.string.title), answer.optString("title"));
        } catch (Exception e) {
            reply.putBoolean("REQUEST_STATUS", false);
            // On failure no product list or title is put.
            reply.putString(getString(R.string.message), getString(R.string.check_internet));
        }
        return reply;
    }

    /**
     * Action 12, the product list's sort options: the entries (key, label) of the "sorting"
     * setting as SortItems under avail_soting_type_list; none when the setting has none.
     */
    Bundle sortOptions() {
        Bundle reply = new Bundle();
        ArrayList<SortItems> items = new ArrayList<>();
        try {
            // A missing or empty setting becomes an empty array, giving an empty list and
            // REQUEST_STATUS true.
            String sorting = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("sorting", "");
            JSONArray list = new JSONArray(TextUtils.isEmpty(sorting) ? "[]" : sorting);
            for (int i = 0; i < list.length(); i++) {
                // SortItems takes the label first, then the key; an entry lacking either throws.
                items.add(new SortItems(list.getJSONObject(i).getString("label"), list.getJSONObject(i).getString("key")));
            }
            reply.putBoolean("REQUEST_STATUS", true);
        } catch (Exception e) {
            // Entries parsed before the failing one stay in the list sent below.
            reply.putBoolean("REQUEST_STATUS", false);
        }
        // The list is put whether or not parsing succeeded.
        reply.putSerializable(getString(R.string.avail_soting_type_list), items);
        return reply;
    }

    /** Action 34, the product list's config: whether it offers filters (filter) and shows only default variants. */
    Bundle productConfig(Bundle data) {
        Bundle reply = reply(data);
        try {
            // blockingFirst holds the worker thread, and so every queued request, until the config
            // arrives or fails.
            JSONObject config = (JSONObject) new GetConfigHandler(this, getString(R.string.product), new JSONObject()).sendRequest().blockingFirst().object1;
            // An absent filter or show_default_variant_only flag throws, and the reply reports
            // failure with no flags.
            reply.putBoolean(getString(R.string.filter), config.getBoolean(getString(R.string.filter)));
            reply.putBoolean("show_default_variant_only", config.getBoolean("show_default_variant_only"));
            reply.putBoolean("REQUEST_STATUS", true);
        } catch (Exception e) {
            reply.putBoolean("REQUEST_STATUS", false);
        }
        return reply;
    }

    /**
     * Action 16, the checkout's view type: whether native checkout is on (get_view_type), the
     * shop's customer account setting (TAG: required, optional or disabled, asked of the shop) and
     * whether a customer is logged in; ID as sent.
     */
    Bundle checkoutViewType(Bundle data) {
        // Builds on the account-setting fetch, so REQUEST_STATUS and RESPONSE are that fetch's.
        Bundle reply = customerAccountSettings();
        reply.putString("ID", data.getString("ID"));
        // Read after the fetch: on success this is the new setting, on failure the value the
        // session held before.
        reply.putString("TAG", AppSession.config.getCustomer_account());
        // Native checkout defaults to off when the preference was never stored.
        reply.putBoolean(getString(R.string.get_view_type), getSharedPreferences(getPackageName(), MODE_PRIVATE)
                .getBoolean(getString(R.string.tag_isNativeCheckout), false));
        reply.putBoolean(getString(R.string.is_user_loged_in), Utility.getInstance(this).IsUserLoggedIn());
        return reply;
    }

    /** The lines the backend's checkout takes: variant, quantity and line-item properties. */
    private static JSONArray lineItems(ArrayList<ShoppingCartItem> items) throws Exception {
        JSONArray lines = new JSONArray();
        for (ShoppingCartItem item : items) {
            lines.put(new JSONObject().put("variant_id", item.getVariant_id()).put("quantity", item.getQuantity())
                    .put("properties", new JSONObject(item.getCustomAttributes() == null ? new HashMap<>() : item.getCustomAttributes())));
        }
        return lines;
    }

    /**
     * Action 31, buy now: the backend checks the stock of the item (tag_buy_now_model), which then
     * is the cart's buy-now item. Replies TAG validate, cartValid "true" or "false" and the message.
     */
    Bundle validateBuyNow(Bundle data) {
        data.setClassLoader(getClassLoader());
        // Same class-loader requirement as in cart, before the item is read.
        ShoppingCartItem item = data.getParcelable(getString(R.string.tag_buy_now_model));
        Bundle reply = new Bundle();
        reply.putString("TAG", getString(R.string.validate));
        try (Response response = post(backend("checkout/validate"), new JSONObject()
                .put("line_items", lineItems(new ArrayList<>(Collections.singletonList(item)))))) {
            JSONObject answer = new JSONObject(response.body().string());
            // Valid needs both a 2xx answer and valid true; a 2xx answer with valid false gives
            // REQUEST_STATUS true but cartValid false.
            boolean valid = response.isSuccessful() && answer.optBoolean("valid");
            // An invalid answer clears the selected item, so webCheckout then falls back to the
            // whole cart.
            CartManager.getInstance(this).setSelectedItem(valid ? item : null);
            reply.putBoolean("REQUEST_STATUS", response.isSuccessful());
            reply.putString(getString(R.string.cartValid), String.valueOf(valid));
            reply.putString(getString(R.string.message), answer.optString("message"));
        } catch (Exception e) {
            reply.putBoolean("REQUEST_STATUS", false);
            reply.putString(getString(R.string.message), getString(R.string.check_internet));
        }
        return reply;
    }

    /**
     * Action 43, the web checkout of the buy-now item (else of the cart) with the order
     * attributes: the backend opens a checkout; replies its URL and id, or the message.
     */
    @SuppressWarnings("unchecked")
    Bundle webCheckout(Bundle data) {
        CartManager cart = CartManager.getInstance(this);
        // A buy-now item selected by validateBuyNow wins over the cart, and nothing here clears it
        // after the checkout.
        ArrayList<ShoppingCartItem> items = cart.getSelectedItem() != null
                ? new ArrayList<>(Collections.singletonList(cart.getSelectedItem())) : cart.getCartItems();
        // The unchecked cast expects a HashMap<String, String>; absent attributes are sent as an
        // empty object.
        HashMap<String, String> attributes = (HashMap<String, String>) data.getSerializable("order_attributes");
        Bundle reply = reply(data);
        try (Response response = post(backend("checkouts"), new JSONObject().put("line_items", lineItems(items))
                .put("attributes", new JSONObject(attributes == null ? new HashMap<>() : attributes)))) {
            JSONObject answer = new JSONObject(response.body().string());
            reply.putBoolean("REQUEST_STATUS", response.isSuccessful());
            // optString gives empty strings for absent fields, so a failed answer has an empty url
            // and orderId, with its error under message.
            reply.putString("url", answer.optString("web_url"));
            reply.putString("orderId", answer.optString("id"));
            reply.putString(getString(R.string.message), answer.optString("error"));
        } catch (Exception e) {
            reply.putBoolean("REQUEST_STATUS", false);
            reply.putString(getString(R.string.message), getString(R.string.check_internet));
        }
        return reply;
    }
}
