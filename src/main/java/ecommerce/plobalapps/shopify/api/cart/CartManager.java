/*
 * A single shared instance starts each cart sync through CartSyncRequest with the "sync" action.
 */
package ecommerce.plobalapps.shopify.api.cart;

import android.app.Activity;

import ecommerce.plobalapps.shopify.request.cart.CartSyncRequest;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The remote cart: sends the cart to the cart sync service after it changed.
 */
public final class CartManager {
    public static final CartManager INSTANCE = new CartManager();

    private CartManager() {
    }

    /** Posts the signed-in customer's cart to the service ("sync"); the callback gets the service's cart. */
    public void syncCart(Activity activity, Observer<String> callback) {
        // The request runs on the io scheduler, and the callback is called on the main thread.
        // syncCart returns nothing, so cancelling needs the Disposable the callback gets in
        // onSubscribe.
        new CartSyncRequest(activity, "sync").fetch().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }
}
