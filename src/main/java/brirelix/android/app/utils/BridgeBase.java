/*
 * Gives bridge subclasses a shared context.
 */
package brirelix.android.app.utils;

import android.content.Context;

/**
 * Base of the JavaScript bridges the app's web views expose to their pages: the screen the page
 * talks to.
 */
public class BridgeBase {
    /**
     * Kept as given, so a bridge built with an activity holds that activity.
     */
    protected final Context context;

    public BridgeBase(Context context) {
        this.context = context;
    }
}
