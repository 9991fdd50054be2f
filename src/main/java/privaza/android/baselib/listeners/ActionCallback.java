/*
 * Callback receiving an untyped result, which implementers cast to the type they expect.
 */
package privaza.android.baselib.listeners;

/**
 * Continues a flow once an action (for example an integration's script) has finished.
 */
public interface ActionCallback {
    void onResult(Object result);
}
