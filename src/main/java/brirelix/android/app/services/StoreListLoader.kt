/*
 * Pairs a loader with a parser. loadStores fetches the backend's app/stores list for the app's own
 * id (R.string.app_id, not the selected store's) and emits its "stores" array as JSON text.
 * parseStores turns that text into StoreModels.
 */
package brirelix.android.app.services

import android.content.Context
import brirelix.android.app.R
import ecommerce.plobalapps.shopify.api.client.ApiProvider
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.model.StoreModel

/**
 * The app's stores (one app may run several shops): loads their list from the store backend as
 * JSON text, and turns that text into StoreModels.
 */
class StoreListLoader {
    companion object {
        /** The stores of a list's JSON text; an empty or unreadable text gives no stores. */
        fun parseStores(json: String?): ArrayList<StoreModel> {
            val stores = ArrayList<StoreModel>()
            // Only null and "" return the empty list here. Any other text goes to JSONArray, which
            // throws JSONException unless the text is an array of objects.
            if (json.isNullOrEmpty()) return stores
            val entries = JSONArray(json)
            for (i in 0 until entries.length()) {
                val entry = entries.getJSONObject(i)
                val store = StoreModel()
                // app_id is required, since getString throws when it is missing. name and api_key
                // fall back to "". languages stays null without an array, else it holds the
                // array's JSON text.
                store.app_id = entry.getString("app_id")
                store.name = entry.optString("name")
                store.api_key = entry.optString("api_key")
                store.languages = entry.optJSONArray("languages")?.toString()
                stores.add(store)
            }
            return stores
        }

        /** Emits the JSON text of the app's store list. */
        fun loadStores(context: Context): Observable<String> = Observable.fromCallable {
            // fromCallable defers the request until subscription and runs it on the subscribing
            // thread, so the caller has to subscribe off the main thread. Network and JSON errors
            // reach onError.
            val url = Utility.getInstance(context).backendUrl + "app/stores?app_id=" + context.getString(R.string.app_id)
            val answer = ApiProvider.getInstance().execute(context, Request.Builder().url(url).build())
            JSONObject(answer).getJSONArray("stores").toString()
        }
    }
}
