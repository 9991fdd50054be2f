package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

/**
 * Stand-in for the Intercom chat client (the Intercom SDK is not served and its service can't be
 * had): it keeps who is registered and whether the chat launcher shows.
 */
public class Intercom {
    public enum Visibility {VISIBLE, GONE}

    private static final Intercom CLIENT = new Intercom();
    private Registration registration;
    private boolean unidentified;
    private Visibility launcherVisibility = Visibility.GONE;

    public static Intercom client() {
        return CLIENT;
    }

    public void registerUnidentifiedUser() {
        registration = null;
        unidentified = true;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
        unidentified = false;
    }

    public void setLauncherVisibility(Visibility visibility) {
        launcherVisibility = visibility;
    }
}
