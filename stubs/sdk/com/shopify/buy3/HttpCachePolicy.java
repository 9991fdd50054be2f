package com.shopify.buy3;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Shopify Mobile Buy SDK's HttpCachePolicy (the SDK is served by no registry):
 * {@code Default.CACHE_FIRST} reads the cache first, and {@code expireAfter(time, unit)} gives the
 * same policy expiring after that time. Without a policy the client goes to the
 * network first.
 */
public final class HttpCachePolicy {
    /**
     * NETWORK_FIRST is not public here, and CACHE_ONLY and NETWORK_ONLY do not exist, while the
     * SDK's Default offers all four policies.
     */
    static final HttpCachePolicy NETWORK_FIRST = new HttpCachePolicy(false, 0);

    final boolean cacheFirst;
    final long expireAfterMillis;

    private HttpCachePolicy(boolean cacheFirst, long expireAfterMillis) {
        this.cacheFirst = cacheFirst;
        this.expireAfterMillis = expireAfterMillis;
    }

    /** The same policy, with cached answers expiring after the given time. */
    public HttpCachePolicy expireAfter(long time, TimeUnit unit) {
        // An expiry of 0 means cached answers never expire, so expireAfter(0, unit) gives a policy
        // that behaves like one with no expiry set.
        return new HttpCachePolicy(cacheFirst, unit.toMillis(time));
    }

    /** The default policies. */
    public static final class Default {
        /** CACHE_FIRST: a cached answer, while it lasts, before the network. */
        public static final HttpCachePolicy CACHE_FIRST = new HttpCachePolicy(true, 0);
    }
}
