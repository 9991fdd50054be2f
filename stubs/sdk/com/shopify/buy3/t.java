package com.shopify.buy3;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Shopify Mobile Buy SDK's HttpCachePolicy (the SDK is served by no registry),
 * under the shrunk names its callers use: {@code t.a_2.c} is CACHE_FIRST and {@code a(time, unit)}
 * gives the same policy expiring after that time. Without a policy the client goes to the
 * network first.
 */
public final class t {
    static final t NETWORK_FIRST = new t(false, 0);

    final boolean cacheFirst;
    final long expireAfterMillis;

    private t(boolean cacheFirst, long expireAfterMillis) {
        this.cacheFirst = cacheFirst;
        this.expireAfterMillis = expireAfterMillis;
    }

    /** The same policy, with cached answers expiring after the given time. */
    public t a(long time, TimeUnit unit) {
        return new t(cacheFirst, unit.toMillis(time));
    }

    /** The default policies. */
    public static final class a_2 {
        /** CACHE_FIRST: a cached answer, while it lasts, before the network. */
        public static final t c = new t(true, 0);
    }
}
