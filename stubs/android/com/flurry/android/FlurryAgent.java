// Stand-in for the Flurry analytics agent: logged events and errors are kept in this process,
// readable with FlurryAgent.getLoggedEvents() (name + a copy of the params) and getErrors().
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static final List<Event> EVENTS = new ArrayList<>();
    private static final List<String> ERRORS = new ArrayList<>();

    public static final class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String key) {
    }

    public static void logEvent(String eventId, Map<String, String> params) {
        synchronized (EVENTS) {
            EVENTS.add(new Event(eventId, params == null ? new HashMap<String, String>() : new HashMap<>(params)));
        }
    }

    public static void onError(String errorId, String message, Throwable error) {
        synchronized (EVENTS) {
            ERRORS.add(errorId + ": " + message);
        }
    }

    /** A copy of the events logged so far, oldest first. */
    public static List<Event> getLoggedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** "errorId: message" of each error reported so far. */
    public static List<String> getErrors() {
        synchronized (EVENTS) {
            return new ArrayList<>(ERRORS);
        }
    }
}
