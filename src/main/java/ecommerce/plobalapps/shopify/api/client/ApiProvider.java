/*
 * One lazily built OkHttpClient carries an interceptor that compares each request's host with the
 * host of Utility's shop URL, read anew per request. On a match it rewrites only the URL onto the
 * backend; method, headers and body pass unchanged. execute runs calls synchronously on that
 * client, so callers must be off the main thread.
 */
package ecommerce.plobalapps.shopify.api.client;

import android.content.Context;

import java.io.IOException;

import ecommerce.plobalapps.shopify.common.Utility;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one HTTP client of the app. Requests for the stored shop's host (the admin, proxy and
 * Storefront URLs the code builds) go to the store backend's URL instead, with the same path and
 * query; every other request goes where it says.
 */
public class ApiProvider {
    private static ApiProvider instance;
    private OkHttpClient client;

    public static synchronized ApiProvider getInstance() {
        if (instance == null) {
            instance = new ApiProvider();
        }
        return instance;
    }

    public synchronized OkHttpClient getClient(Context context) {
        if (client == null) {
            // The first caller's application context serves every later request.
            final Context appContext = context.getApplicationContext();
            client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                Utility utility = Utility.getInstance(appContext);
                String shopHost = utility.getShop_url().replaceFirst("^https?://", "").split("/")[0];
                HttpUrl url = request.url();
                if (!shopHost.isEmpty() && url.host().equalsIgnoreCase(shopHost)) {
                    String query = url.encodedQuery() == null ? "" : "?" + url.encodedQuery();
                    // encodedPath always begins with "/", which substring(1) drops, so the backend
                    // URL must end with a slash. For example, "/admin/api/orders.json?limit=5"
                    // becomes backendUrl + "admin/api/orders.json?limit=5".
                    request = request.newBuilder()
                            .url(utility.getBackendUrl() + url.encodedPath().substring(1) + query)
                            .build();
                }
                return chain.proceed(request);
            }).build();
        }
        return client;
    }

    /** Runs a request on the client and returns the answer's body; an answer other than 2xx throws. */
    public String execute(Context context, Request request) throws IOException {
        // try-with-resources closes the response after the body has been read into a string.
        try (Response response = getClient(context).newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            return response.body().string();
        }
    }
}
