/*
 * Fetches the LimeSpot settings from the store backend inside a deferred Single. Before emitting
 * the parsed JSON, it saves the token in shared session state and turns the token's lifetime into
 * an absolute expiry in the app's private preferences.
 */
package ecommerce.plobalapps.shopify.api.limespot;

import android.content.Context;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.Utility;
import io.reactivex.Single;
import okhttp3.Request;
import privaza.android.baselib.common.AppSession;

/**
 * Refreshes the LimeSpot settings (backend limespot/settings): keeps the access token in
 * AppSession.Limespot and its expiry (epoch ms) in the preference LIMESPOTEXPIRE_DATE.
 */
public class LimespotSettingsRequest {
    private final Context context;

    public LimespotSettingsRequest(Context context) {
        this.context = context.getApplicationContext();
    }

    public Single<Object> getSettings() {
        return Single.fromCallable(() -> {
            JSONObject settings = new JSONObject(ApiProvider.getInstance().execute(context,
                    new Request.Builder().url(Utility.getInstance(context).getBackendUrl() + "limespot/settings").build()));
            // A missing token throws before anything is stored. A missing expires_in throws after
            // the token is already set but before any expiry is written.
            AppSession.Limespot.token = settings.getString("token");
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putLong("LIMESPOTEXPIRE_DATE", System.currentTimeMillis() + settings.getLong("expires_in") * 1000).apply();
            return settings;
        });
    }
}
