package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (a real token needs Google's servers): it issues one
 * push token for this install of the app and keeps it until the app is reinstalled.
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

    public String getToken() {
        return token;
    }
}
