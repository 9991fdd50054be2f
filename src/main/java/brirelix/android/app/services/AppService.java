package brirelix.android.app.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.IOException;

import brirelix.android.app.R;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import privaza.android.baselib.common.WishListManager;
import privaza.android.baselib.helper.CartManager;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * The app's bound service. Screens send it requests as Messages (what = action id, a Bundle, and
 * the Messenger to reply to); it does the work on its own thread, talking to the store backend, and
 * replies with the same what and a Bundle holding REQUEST_STATUS, TAG, RESPONSE and the keys the
 * screen reads.
 */
public class AppService extends Service {
    private HandlerThread worker;
    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        worker = new HandlerThread("AppService");
        worker.start();
        messenger = new Messenger(new RequestHandler(worker.getLooper()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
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
            Bundle reply = handle(msg.what, data == null ? new Bundle() : data);
            if (reply != null && msg.replyTo != null) {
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
        switch (what) {
            case 9: return cart(data);
            case 10: return wishlist(data);
            case 50: return description(data);
            default:
                return null;
        }
    }

    /** A reply carrying the request's TAG. */
    private static Bundle reply(Bundle data) {
        Bundle reply = new Bundle();
        reply.putString("TAG", data.getString("TAG"));
        return reply;
    }

    /**
     * Action 9, the cart: TAG add (the cart item joins the cart), update (its line takes the
     * item's quantity) or delete (its line leaves the cart). The variant's tracked stock bounds
     * the quantity. Replies REQUEST_STATUS, TAG, the message under the tag's own key, the cart
     * item, is_added_to_cart (whether the item is in the cart now) and product_position as sent.
     */
    Bundle cart(Bundle data) {
        data.setClassLoader(getClassLoader());
        Bundle reply = reply(data);
        String tag = data.getString("TAG", "");
        ShoppingCartItem item = data.getParcelable(getString(R.string.cart_item));
        CartManager cart = CartManager.getInstance(this);
        boolean done;
        String message;
        if (tag.equals(getString(R.string.tag_update))) {
            done = item != null && cart.update(item);
            message = getString(done ? R.string.cart_updated : R.string.no_quantity);
        } else if (tag.equals(getString(R.string.delete))) {
            done = item != null && cart.delete(item);
            message = getString(R.string.removed_from_cart);
        } else {
            done = item != null && cart.add(item);
            message = getString(done ? R.string.added_to_cart : R.string.no_quantity);
        }
        reply.putBoolean("REQUEST_STATUS", done);
        reply.putString(tag, message);
        reply.putString("RESPONSE", message);
        reply.putParcelable(getString(R.string.cart_item), item);
        reply.putBoolean("is_added_to_cart", done && !tag.equals(getString(R.string.delete)));
        if (data.containsKey("product_position")) {
            reply.putInt("product_position", data.getInt("product_position"));
        }
        return reply;
    }

    /** Action 10, the wishlist: the product (wish_list) joins it, or leaves it when it was there. */
    Bundle wishlist(Bundle data) {
        data.setClassLoader(getClassLoader());
        Bundle reply = reply(data);
        ProductModel product = data.getParcelable(getString(R.string.wish_list));
        if (product == null) {
            reply.putBoolean("REQUEST_STATUS", false);
            return reply;
        }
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
        ProductModel product = data.getParcelable("product");
        String description = product == null ? null : product.getDescription();
        if (product != null && TextUtils.isEmpty(description) && SDKUtility.graphClient() != null) {
            try {
                JSONObject shopProduct = SDKUtility.graphClient().queryGraph("query { product(id: "
                        + JSONObject.quote(product.getProduct_id()) + ") { descriptionHtml } }").optJSONObject("product");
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
            reply.putBoolean(getString(R.string.is_desc_with_css), description.contains("<style"));
        }
        return reply;
    }
}
