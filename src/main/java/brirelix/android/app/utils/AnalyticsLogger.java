/*
 * Writes each breadcrumb to LogUtil under the tag "Breadcrumb" and keeps no state of its own.
 */
package brirelix.android.app.utils;

import privaza.android.baselib.common.LogUtil;

/**
 * Breadcrumbs of what the user did, kept in the app's log for error reports.
 */
public class AnalyticsLogger {
    public static void log(String message) {
        LogUtil.log("Breadcrumb", message);
    }
}
