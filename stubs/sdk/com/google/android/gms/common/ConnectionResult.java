package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (served, but it verifies Google's signature
 * on the Play services package, which no device here has): the result codes the app compares.
 */
public class ConnectionResult {
    /**
     * Only these two codes exist here; Play services' ConnectionResult defines many more, such as
     * SERVICE_DISABLED.
     */
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
