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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import brirelix.android.app.R;
import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.Utility;
import okhttp3.HttpUrl;
import okhttp3.Request;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;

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
            case 33:
                return getFilters(data);
            default:
                return null;
        }
    }

    /**
     * Action 33: the filters of the request's category (of all products without one) from the
     * store backend, as FilterModels under the list key; each value maps the other filters' values.
     */
    private Bundle getFilters(Bundle data) {
        Bundle reply = new Bundle();
        reply.putString("TAG", getString(R.string.list));
        try {
            HttpUrl.Builder url = HttpUrl.get(Utility.getInstance(this).getBackendUrl() + "filters").newBuilder();
            CategoryModel category = data.getParcelable(getString(R.string.categorymodel));
            if (category != null && category.getCategory_id() != null) {
                url.addQueryParameter("category_id", category.getCategory_id());
            }
            String answer = ApiProvider.getInstance().execute(this, new Request.Builder().url(url.build()).build());
            JSONArray list = new JSONObject(answer).getJSONArray("filters");
            ArrayList<FilterModel> filters = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                filters.add(new FilterModel(list.getJSONObject(i)));
            }
            reply.putParcelableArrayList(getString(R.string.list), filters);
            reply.putBoolean("REQUEST_STATUS", true);
        } catch (Exception e) {
            reply.putBoolean("REQUEST_STATUS", false);
            reply.putString("RESPONSE", String.valueOf(e.getMessage()));
        }
        return reply;
    }
}
