/*
 * Two-way contract: sendRequest passes a request code and Bundle outward, and onResponse hands
 * back the reply's Bundle.
 */
package privaza.android.baselib.interfaces;

import android.os.Bundle;

/**
 * A screen that parts it shows (such as a dialog) ask to send requests to the app's service, and
 * hand the service's replies to.
 */
public interface ServiceRequestListener {
    void sendRequest(int what, Bundle data);

    void onResponse(Bundle data);
}
