// Stand-in for com.google.firebase.FirebaseApp (firebase-common): process-wide registry of the
// apps initialised with the options the caller hands in.
package com.google.firebase;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static final List<FirebaseApp> apps = new ArrayList<>();

    private final String name;
    private final FirebaseOptions options;
    private final List<FirebaseAppLifecycleListener> lifecycleListeners = new ArrayList<>();
    private boolean dataCollectionDefaultEnabled = true;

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
        if (options == null) {
            throw new NullPointerException("FirebaseOptions must not be null");
        }
        synchronized (apps) {
            if (find(DEFAULT_APP_NAME) != null) {
                throw new IllegalStateException("FirebaseApp name " + DEFAULT_APP_NAME + " already exists!");
            }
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
            FirebaseApp app = find(DEFAULT_APP_NAME);
            if (app == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
            }
            return app;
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

    /** URL-safe Base64 of the name, "+", URL-safe Base64 of the application id. */
    public String getPersistenceKey() {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        String appId = options.getApplicationId() == null ? "" : options.getApplicationId();
        return Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), flags) + "+"
                + Base64.encodeToString(appId.getBytes(StandardCharsets.UTF_8), flags);
    }

    public void setDataCollectionDefaultEnabled(boolean enabled) {
        dataCollectionDefaultEnabled = enabled;
    }

    public boolean isDataCollectionDefaultEnabled() {
        return dataCollectionDefaultEnabled;
    }

    public void addLifecycleEventListener(FirebaseAppLifecycleListener listener) {
        if (listener != null) {
            lifecycleListeners.add(listener);
        }
    }

    @Override
    public String toString() {
        return "FirebaseApp{name=" + name + ", options=" + options + "}";
    }
}
