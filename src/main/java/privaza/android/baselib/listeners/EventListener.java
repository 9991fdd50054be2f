/*
 * Callback receiving an event tag and untyped data for that event.
 */
package privaza.android.baselib.listeners;

/**
 * Receives the app's events: a tag naming the event and its data.
 */
public interface EventListener {
    void onEvent(String tag, Object data);
}
