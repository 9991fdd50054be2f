/*
 * Plain holder of three public fields that callers set and read directly; enabled stays false
 * until it is assigned.
 */
package privaza.android.baselib.model;

/**
 * One observer of a scripted webview or hook: the event it listens on and the action it runs.
 */
public class ObserverModel {
    public String on;
    public String action;
    public boolean enabled;
}
