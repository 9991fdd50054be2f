/*
 * Keeps the current user id and access token in public static fields shared by the whole process;
 * they start as empty strings rather than null, and the getters return whatever was last assigned.
 */
package privaza.android.baselib.model;

/**
 * The logged-in customer of this process: the id and access token the app's requests carry,
 * restored from the saved user by AppHelper.ensureUserLoggedIn.
 */
public class UserBasicInfo {
    public static String plobalUserId = "";
    public static String plobalAccessToken = "";

    public static String getPlobalUserId() {
        return plobalUserId;
    }

    public static String getPlobalAccessToken() {
        return plobalAccessToken;
    }
}
