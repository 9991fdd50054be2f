/*
 * Callback carrying a request's result string and a Bundle of related data.
 */
package privaza.android.baselib.interfaces;

import android.os.Bundle;

/**
 * Told of the result of a request that a screen's part made.
 */
public interface ResultListener {
    void onResultReceived(String result, Bundle data);
}
