/*
 * Base screen that wraps each layout in a shared toolbar frame and talks to AppService through a
 * Messenger bound in onCreate. Requests made before the Messenger exists wait in pending. When the
 * service connects they go out in order, and only then does the subclass hook run. On destroy the
 * screen disposes its Rx work, unbinds the service and dismisses any progress dialog. A screen
 * that wants replies overrides sendRequest to pass its own Messenger.
 */
package brirelix.android.app.activities;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import brirelix.android.app.R;
import brirelix.android.app.services.AppService;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import io.reactivex.disposables.CompositeDisposable;
import privaza.android.baselib.BaseLibActivity;
import privaza.android.baselib.common.DisplayUtils;
import privaza.android.baselib.helper.CartManager;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Base of the app's screens. It shows the screen's layout below a toolbar, binds the app's service
 * and sends it requests as Messages (what = action id, a Bundle, and the Messenger the reply goes
 * to). Requests sent before the service is bound wait and go out once it is.
 */
public class BaseActivity extends BaseLibActivity {
    protected SharedPreferences preferences;
    protected Toolbar toolbar;
    protected ActionBar actionBar;
    protected DisplayUtils displayUtils;
    protected PAEventLogger analyticsHelper;
    /** The screen's own cart area (view cart_container), when its layout has one. */
    protected View cartContainer;
    /** The cart count of the options menu. */
    protected TextView cartBadge;
    /** Text and analytics helpers of the screens. */
    protected final AnalyticsTracker analyticsTracker = new AnalyticsTracker();
    /** The screen's running background requests, disposed with the screen. */
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Null until the service binds, and null again after a disconnect or a failed send.
     * sendServiceRequest checks it to decide whether to queue or send.
     */
    private Messenger service;
    /**
     * Records whether bindService succeeded, so onDestroy unbinds only a connection that was
     * actually made.
     */
    private boolean bound;
    /**
     * Messages sent before the service connected, kept in the order they were sent.
     */
    private final ArrayList<Message> pending = new ArrayList<>();
    private ProgressDialog progressDialog;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            // Queued requests go out before the subclass hook runs, so they reach the service
            // ahead of any request the hook sends.
            for (Message message : pending) {
                deliver(message);
            }
            // The queue is cleared after the flush so that a later reconnect does not send these
            // messages again.
            pending.clear();
            BaseActivity.this.onServiceConnected(name, binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, new requests queue in pending again and go out if the service
            // reconnects.
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        displayUtils = DisplayUtils.getInstance(this);
        analyticsHelper = PAEventLogger.getInstance(this);
        // BIND_AUTO_CREATE starts the service if it is not running. The result is kept for
        // onDestroy.
        bound = bindService(new Intent(this, AppService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every screen's layout is inflated into base_content of activity_base, so the lookups
        // below search the combined tree. cartContainer is null when that tree has no
        // cart_container view.
        super.setContentView(R.layout.activity_base);
        ViewGroup content = findViewById(R.id.base_content);
        getLayoutInflater().inflate(layoutResID, content, true);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        cartContainer = findViewById(R.id.cart_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLiveStreamBanner();
    }

    /** The menu of the screens: cart with its count, cart badge, search and close. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        // The count view sits inside the cart item's action view, so it is looked up there and not
        // in the activity. The badge is then filled at once from the cart.
        cartBadge = menu.findItem(R.id.action_cart).getActionView().findViewById(R.id.hotlist_count);
        updateCartBadge();
        return true;
    }

    /** Shows the number of cart lines in the badge, or hides it when the cart is empty. */
    protected void updateCartBadge() {
        // Until the options menu exists cartBadge is null, so calls made before then do nothing.
        if (cartBadge != null) {
            int count = getCartItems().size();
            cartBadge.setText(String.valueOf(count));
            cartBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows or hides the screen's live-stream banner; called each time the screen resumes. */
    protected void updateLiveStreamBanner() {
    }

    @Override
    protected void onDestroy() {
        // The screen's Rx requests are disposed first, before the service is unbound.
        disposables.dispose();
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /** Called once the app's service is bound; screens start their first requests here. */
    protected void onServiceConnected(ComponentName name, IBinder binder) {
    }

    /** The request hook: screens with their own Messenger override it to receive the reply. */
    public void sendRequest(int what, Bundle data) {
        sendServiceRequest(what, data, null);
    }

    /** Sends action {@code what} with its data to the service; the reply goes to {@code replyTo}. */
    public void sendServiceRequest(int what, Bundle data, Messenger replyTo) {
        // Message.obtain takes a message from the system pool. A null replyTo gives the service no
        // Messenger to answer to.
        Message message = Message.obtain(null, what);
        message.setData(data);
        message.replyTo = replyTo;
        // Before binding completes, or after a disconnect, the message waits in pending instead of
        // being dropped.
        if (service == null) {
            pending.add(message);
        } else {
            deliver(message);
        }
    }

    private void deliver(Message message) {
        try {
            service.send(message);
        } catch (RemoteException e) {
            // A failed send drops this message and marks the service as gone, so later requests
            // queue until onServiceConnected runs again.
            service = null;
        }
    }

    public void setScreenTitle(CharSequence title) {
        // actionBar is null until setContentView has run, so a title set before then is ignored.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showProgressMessage(CharSequence message) {
        // One dialog is created on first use and then reused, so repeated calls update its message
        // rather than stacking dialogs. Back cannot cancel it, so hideProgress must be called to
        // close it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /** The lines of the shopping cart. */
    public ArrayList<ShoppingCartItem> getCartItems() {
        return CartManager.getInstance(this).getCartItems();
    }
}
