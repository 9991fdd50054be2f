package privaza.android.baselib.common;

/**
 * Values attached to error reports, and the checkout layout the settings name.
 */
public class ErrorConstants {
    public static final String TYPE = "analytics";
    public static final String MESSAGE = "";
    public static String checkoutLayoutId;
    /** The selected store's app id and API key, sent with error reports. */
    public static String appId = "", apiKey = "";
    /** The info sent with a screen's error reports. */
    public static String appInfo = "";
}
