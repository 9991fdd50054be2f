package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (a real token needs Google's servers): it issues one
 * push token per run of the app, held in memory; the app saves the token it is given.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = "fcm-" + UUID.randomUUID();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * A token is always returned at once; Firebase's getToken can give null while the token is
     * still being fetched.
     */
    public String getToken() {
        return token;
    }
}
