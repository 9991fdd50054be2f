package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

/**
 * Stand-in for the Intercom chat client (the Intercom SDK is not served and its service can't be
 * had): registering a user and showing the chat launcher do nothing here.
 */
public class Intercom {
    public enum Visibility {VISIBLE, GONE}

    private static final Intercom CLIENT = new Intercom();

    public static Intercom client() {
        return CLIENT;
    }

    public void registerUnidentifiedUser() {
    }

    public void registerIdentifiedUser(Registration registration) {
    }

    public void setLauncherVisibility(Visibility visibility) {
    }
}
