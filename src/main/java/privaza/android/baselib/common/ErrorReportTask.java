/*
 * Sends one error report per execution, off the main thread. The constructor captures the report's
 * fields, and doInBackground builds a JSON body and posts it through ApiProvider to the backend
 * URL plus "errors". The execute parameters are ignored. The Boolean result only tells whether
 * building and sending finished without an exception.
 */
package privaza.android.baselib.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import ecommerce.plobalapps.shopify.api.client.ApiProvider;
import ecommerce.plobalapps.shopify.common.Utility;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Reports a caught exception to the store backend (POST errors) off the main thread: the app id,
 * a message, the class it was caught in, and the exception with its stack trace. A report that
 * can't be sent is only logged.
 */
public class ErrorReportTask extends AsyncTask<String, Void, Boolean> {
    private final Context context;
    private final Exception exception;
    private final String appId, message, source;

    public ErrorReportTask(Context context, Exception exception, String appId, String message, String source) {
        // Keeps the application context rather than the caller's, so a screen passed in is not
        // held while the task runs in the background.
        this.context = context.getApplicationContext();
        this.exception = exception;
        this.appId = appId;
        this.message = message;
        this.source = source;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            JSONObject report = new JSONObject()
                    .put("app_id", appId)
                    .put("message", message)
                    .put("source", source)
                    .put("error", String.valueOf(exception))
                    .put("stack_trace", Log.getStackTraceString(exception))
                    .put("platform", "android");
            Request request = new Request.Builder()
                    .url(Utility.getInstance(context).getBackendUrl() + "errors")
                    .post(RequestBody.create(report.toString(), MediaType.get("application/json")))
                    .build();
            ApiProvider.getInstance().execute(context, request);
            return true;
        } catch (Exception e) {
            Log.w("ErrorReportTask", "error report not sent", e);
            return false;
        }
    }
}
