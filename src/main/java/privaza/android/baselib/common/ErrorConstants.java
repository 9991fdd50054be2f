package privaza.android.baselib.common;

/**
 * Values attached to error reports, and the checkout layout the settings name.
 */
public class ErrorConstants {
    public static final String TYPE = "analytics";
    public static final String MESSAGE = "";
    public static String checkoutLayoutId;
    /** The app id (set once the store is known) and the info sent with a screen's error reports. */
    public static String appId = "", appInfo = "";
}
