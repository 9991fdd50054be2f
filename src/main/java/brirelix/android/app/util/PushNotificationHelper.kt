/*
 * Reads the push token AppHelper saved and, when there is one, posts it to the backend's
 * notifications/subscriptions endpoint on a new thread, together with the app id from
 * AppHelper.getAppIdentifier. The call is fire-and-forget: the caller gets no result, and each
 * call posts again.
 */
package brirelix.android.app.util

import android.content.Context
import brirelix.android.app.utils.helpers.AppHelper
import ecommerce.plobalapps.shopify.api.client.ApiProvider
import ecommerce.plobalapps.shopify.common.Utility
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import privaza.android.baselib.common.LogUtil

/**
 * Subscribes this install's push token to the app's notification topics on the store backend.
 */
class PushNotificationHelper {
    companion object {
        fun registerToken(context: Context) {
            val appContext = context.applicationContext
            val appHelper = AppHelper.getInstance(appContext)
            val token = appHelper.fcmToken
            // An empty token means none has been saved yet, and returning here starts no thread.
            if (token.isEmpty()) return
            Thread {
                try {
                    val body = JSONObject().put("app_id", appHelper.getAppIdentifier(appContext)).put("token", token)
                    ApiProvider.getInstance().execute(appContext, Request.Builder()
                            .url(Utility.getInstance(appContext).backendUrl + "notifications/subscriptions")
                            .post(body.toString().toRequestBody("application/json".toMediaType()))
                            .build())
                } catch (e: Exception) {
                    // Failures are only logged; nothing retries or records the subscription.
                    LogUtil.log("PushNotificationHelper", "token not subscribed: " + e.message)
                }
            }.start()
        }
    }
}
