/*
 * Callbacks a hosted fragment makes on its activity: header titles, profile actions, result
 * bundles, and load-finished or retry signals.
 */
package brirelix.android.app.helpers;

import android.os.Bundle;

/**
 * What a feature screen (a fragment) asks of the activity that hosts it.
 */
public interface FeatureCallback {
    void setHeaderTitle(String name, String title);

    void handleProfileAction(String type, Object data);

    void passDataToFragment(Bundle result);

    void onDataLoaded();

    void onRetry();
}
