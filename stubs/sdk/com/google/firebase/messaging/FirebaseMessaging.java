package com.google.firebase.messaging;

/**
 * Stand-in for Firebase's FirebaseMessaging (messages need Google's servers): it keeps whether the
 * app asked for automatic initialisation.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
