/*
 * Checks the active network through the application context in appContext. That context must be
 * set before isConnected or any AnalyticsTracker helper that reads it is called.
 */
package brirelix.android.app.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection, for screens that check before they send a request.
 */
public class ConnectivityChecker {
    /** The application, recorded by BaseLibActivity when the first screen starts. */
    public static Context appContext;

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
