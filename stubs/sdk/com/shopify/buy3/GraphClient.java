package com.shopify.buy3;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the Shopify Mobile Buy SDK's GraphClient (the SDK is served by no registry):
 * {@code GraphClient.Companion.build(context, shopDomain, accessToken, config)} builds a client, the
 * config taking an OkHttp client ({@code httpClient}) and a disk cache ({@code httpCache(folder, cache)},
 * the cache taking a size {@code cacheMaxSizeBytes} and a policy {@code defaultCachePolicy}).
 * <p>
 * {@link #queryGraph} posts a Storefront query to https://shopDomain/api/VERSION/graphql with the
 * access token header, through the given client (whose interceptor sends the shop's host to the
 * store backend), and returns the answer's "data". Answers are cached per query in the cache
 * folder, read first under a cache-first policy or when the network fails otherwise.
 */
public final class GraphClient {
    public static final String API_VERSION = "2021-10";
    public static final Companion Companion = new Companion();

    private final String shopDomain, accessToken;
    private final Config config;

    private GraphClient(String shopDomain, String accessToken, Config config) {
        this.shopDomain = shopDomain;
        this.accessToken = accessToken;
        this.config = config;
    }

    public static final class Companion {
        /** Builds a client; the shop domain and access token must not be blank. */
        public GraphClient build(Context context, String shopDomain, String accessToken, Function1<? super Config, Unit> configure) {
            if (TextUtils.isEmpty(shopDomain) || TextUtils.isEmpty(accessToken)) {
                throw new IllegalArgumentException("shopDomain and accessToken must not be blank");
            }
            Config config = new Config();
            configure.invoke(config);
            return new GraphClient(shopDomain, accessToken, config);
        }
    }

    public static final class Config {
        private OkHttpClient httpClient = new OkHttpClient();
        private File cacheFolder;
        private final Cache cache = new Cache();

        public void httpClient(OkHttpClient httpClient) {
            this.httpClient = httpClient;
        }

        public void httpCache(File cacheFolder, Function1<? super Cache, Unit> configure) {
            this.cacheFolder = cacheFolder;
            configure.invoke(cache);
        }
    }

    public static final class Cache {
        private long maxSizeBytes;
        private HttpCachePolicy policy = HttpCachePolicy.NETWORK_FIRST;

        public void cacheMaxSizeBytes(long maxSizeBytes) {
            this.maxSizeBytes = maxSizeBytes;
        }

        public void defaultCachePolicy(HttpCachePolicy policy) {
            this.policy = policy;
        }
    }

    /** Runs a Storefront query and returns its "data"; blocks, so call it off the main thread. */
    public JSONObject queryGraph(String query) throws IOException {
        // The Buy SDK's queryGraph takes a built Storefront query and returns a call to enqueue
        // with callbacks. This one takes the query text, blocks the calling thread and returns the
        // data object itself.
        File cached = config.cacheFolder == null ? null
                : new File(config.cacheFolder, "buy3-" + Integer.toHexString((shopDomain + query).hashCode()) + ".json");
        HttpCachePolicy policy = config.cache.policy;
        if (policy.cacheFirst && isFresh(cached, policy)) {
            return data(read(cached));
        }
        String answer;
        try {
            answer = post(query);
        } catch (IOException e) {
            if (cached != null && cached.exists()) {
                return data(read(cached));
            }
            throw e;
        }
        JSONObject data = data(answer);
        if (cached != null && answer.length() <= config.cache.maxSizeBytes) {
            Files.write(cached.toPath(), answer.getBytes(StandardCharsets.UTF_8));
        }
        return data;
    }

    private static boolean isFresh(File cached, HttpCachePolicy policy) {
        return cached != null && cached.exists()
                && (policy.expireAfterMillis == 0 || System.currentTimeMillis() - cached.lastModified() < policy.expireAfterMillis);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private String post(String query) throws IOException {
        String body;
        try {
            body = new JSONObject().put("query", query).toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
        Request request = new Request.Builder()
                .url("https://" + shopDomain + "/api/" + API_VERSION + "/graphql")
                .header("X-Shopify-Storefront-Access-Token", accessToken)
                .post(RequestBody.create(body, MediaType.get("application/json")))
                .build();
        try (Response response = config.httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Storefront query: HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    private static JSONObject data(String answer) throws IOException {
        try {
            JSONObject json = new JSONObject(answer);
            JSONArray errors = json.optJSONArray("errors");
            if (errors != null && errors.length() > 0) {
                // Only the first GraphQL error reaches the caller here, as an IOException, whereas
                // the SDK's response carries all of its errors next to any data.
                throw new IOException(errors.getJSONObject(0).optString("message"));
            }
            return json.getJSONObject("data");
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
