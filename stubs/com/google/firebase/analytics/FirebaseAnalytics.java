// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics): logged events
// are kept in a process-wide list for tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private static final List<Map.Entry<String, Bundle>> events = new ArrayList<>();

    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Recorded only while collection is enabled. */
    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        synchronized (events) {
            events.add(new AbstractMap.SimpleImmutableEntry<>(name, params == null ? null : new Bundle(params)));
        }
    }

    /** For tests: the events logged so far (name, params), oldest first. */
    public static List<Map.Entry<String, Bundle>> standInEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** For tests: forgets logged events. */
    public static void standInClear() {
        synchronized (events) {
            events.clear();
        }
    }
}
