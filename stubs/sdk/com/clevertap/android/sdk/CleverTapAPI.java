package com.clevertap.android.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for CleverTap's analytics SDK (served by no registry; its service can't be had here).
 * It records what it is given, in order: user logins (profiles), events with their properties,
 * charged (purchase) events with their items, and screens.
 */
public class CleverTapAPI {
    private static CleverTapAPI instance;

    /** One recorded event; a charged event is named "Charged" and carries its items under "Items". */
    public static class Event {
        public final String name;
        public final Map<String, Object> properties;

        Event(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    public final List<Map<String, Object>> profiles = Collections.synchronizedList(new ArrayList<>());
    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    public final List<String> screens = Collections.synchronizedList(new ArrayList<>());

    /**
     * The context is ignored and an instance is always returned. CleverTap's SDK reads account
     * credentials from the app manifest and gives null when they are missing.
     */
    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    public void onUserLogin(Map<String, Object> profile) {
        profiles.add(new HashMap<>(profile));
    }

    /**
     * Events are only kept in memory here and nothing is sent, whereas the SDK queues them for
     * upload to CleverTap's servers.
     */
    public void pushEvent(String eventName, Map<String, Object> properties) {
        events.add(new Event(eventName, new HashMap<>(properties)));
    }

    public void pushChargedEvent(HashMap<String, Object> chargeDetails, ArrayList<HashMap<String, Object>> items) {
        HashMap<String, Object> properties = new HashMap<>(chargeDetails);
        properties.put("Items", items);
        events.add(new Event("Charged", properties));
    }

    public void recordScreen(String screenName) {
        screens.add(screenName);
    }
}
