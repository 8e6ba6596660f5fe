// Stand-in for com.google.firebase.FirebaseApp (firebase-common): process-wide registry of the
// apps initialised with the options the caller hands in.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final List<FirebaseApp> apps = new ArrayList<>();

    private final String name;
    private final FirebaseOptions options;

    private FirebaseApp(String name, FirebaseOptions options) {
        this.name = name;
        this.options = options;
    }

    /** Default app from the string resources; null when the app has no google_app_id resource. */
    public static FirebaseApp initializeApp(Context context) {
        synchronized (apps) {
            FirebaseApp existing = find(DEFAULT_APP_NAME);
            if (existing != null) {
                return existing;
            }
            FirebaseOptions options = FirebaseOptions.fromResource(context);
            return options == null ? null : initializeApp(context, options);
        }
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        synchronized (apps) {
            FirebaseApp app = new FirebaseApp(DEFAULT_APP_NAME, options);
            apps.add(app);
            return app;
        }
    }

    public static List<FirebaseApp> getApps(Context context) {
        synchronized (apps) {
            return new ArrayList<>(apps);
        }
    }

    public static FirebaseApp getInstance() {
        synchronized (apps) {
            return find(DEFAULT_APP_NAME);
        }
    }

    /** For tests: forgets every app. */
    public static void clearInstancesForTest() {
        synchronized (apps) {
            apps.clear();
        }
    }

    private static FirebaseApp find(String name) {
        for (FirebaseApp app : apps) {
            if (app.name.equals(name)) {
                return app;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    /** Its caller only logs it: the app's name. */
    public String getPersistenceKey() {
        return name;
    }

    public void setDataCollectionDefaultEnabled(boolean enabled) {
    }

    /** An app is never deleted here, so the listener is never called. */
    public void addLifecycleEventListener(FirebaseAppLifecycleListener listener) {
    }

    @Override
    public String toString() {
        return "FirebaseApp{name=" + name + ", options=" + options + "}";
    }
}
