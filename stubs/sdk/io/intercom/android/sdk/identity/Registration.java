package io.intercom.android.sdk.identity;

/**
 * Stand-in for Intercom's Registration (the Intercom SDK is not served): the user id and e-mail an
 * identified user registers with.
 */
public class Registration {
    private String userId;
    private String email;

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }
}
