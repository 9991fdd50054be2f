package com.google.firebase.messaging;

/**
 * Stand-in for Firebase's FirebaseMessaging (messages need Google's servers): automatic
 * initialisation, which the app asks for, has nothing to start here.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * The flag is ignored here, whereas Firebase stores it and starts token generation when it is
     * enabled.
     */
    public void setAutoInitEnabled(boolean enabled) {
    }
}
