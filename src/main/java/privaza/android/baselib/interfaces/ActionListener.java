/*
 * Callback that passes on a message together with its status string.
 */
package privaza.android.baselib.interfaces;

/**
 * Told of a message (and its status) that a screen's part wants shown.
 */
public interface ActionListener {
    void onMessageReceived(String message, String status);
}
