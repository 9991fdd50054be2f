/*
 * Shared static values for error reports and checkout. The final String fields are fixed labels
 * that the product details screen attaches to its reports. The non-final fields are assigned by
 * other code at run time and read wherever reports are built. Access is not synchronized, so a
 * reader sees whatever value was last written.
 */
package privaza.android.baselib.common;

/**
 * Values attached to error reports, and the checkout layout the settings name.
 */
public class ErrorConstants {
    public static final String TYPE = "analytics";
    public static final String MESSAGE = "";
    /**
     * Null until something assigns it, so readers must handle null before the settings are
     * applied.
     */
    public static String checkoutLayoutId;
    /** The selected store's app id and API key, sent with error reports. */
    public static String appId = "", apiKey = "";
    /** The signed-in user the product list's reports name, "" when none. */
    public static String userId = "";
    /** The info sent with a screen's error reports. */
    public static String appInfo = "";
    /** Labels the product details screen attaches to its reports. */
    public static final String REPORT_URL = "pdp", REPORT_TYPE = "error";
    public static final String errorTitle = "pdp_error", errorMessage = "";
    public static final String ERROR_TABLE_NAME = "pdp", ERROR_STACK_TRACE = "";
    public static final String ERROR_CATEGORY = "pdp", ERROR_TYPE = "error", ERROR_PRIORITY = "";
    public static final String CATEGORY = "pdp", SUB_CATEGORY = "", CODE = "";
    /** The app's name, set with the app's configuration. */
    public static String appName;
    /** The native checkout's version ("version_1" opens the checkout sheet). */
    public static String checkoutVersion;
}
