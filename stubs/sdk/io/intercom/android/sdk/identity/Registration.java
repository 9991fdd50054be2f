package io.intercom.android.sdk.identity;

/**
 * Stand-in for Intercom's Registration (the Intercom SDK is not served): the builder an identified
 * user is registered with; the stand-in client keeps nothing of it.
 */
public class Registration {

    public static Registration create() {
        return new Registration();
    }

    /**
     * Like withEmail below, this drops its argument and returns this, whereas Intercom's
     * Registration keeps the value for the user it registers.
     */
    public Registration withUserId(String userId) {
        return this;
    }

    public Registration withEmail(String email) {
        return this;
    }
}
