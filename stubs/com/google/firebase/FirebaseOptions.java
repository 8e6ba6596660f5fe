// Stand-in for com.google.firebase.FirebaseOptions (firebase-common): the app's Firebase settings,
// built by the caller or read from the google-services string resources.
package com.google.firebase;

import android.content.Context;
import android.content.res.Resources;

public final class FirebaseOptions {
    private final String apiKey;
    private final String applicationId;
    private final String databaseUrl;
    private final String gcmSenderId;
    private final String projectId;
    private final String storageBucket;

    private FirebaseOptions(Builder b) {
        apiKey = b.apiKey;
        applicationId = b.applicationId;
        databaseUrl = b.databaseUrl;
        gcmSenderId = b.gcmSenderId;
        projectId = b.projectId;
        storageBucket = b.storageBucket;
    }

    /** From the string resources google_app_id, google_api_key, ...; null when google_app_id is absent. */
    public static FirebaseOptions fromResource(Context context) {
        String appId = string(context, "google_app_id");
        if (appId == null || appId.isEmpty()) {
            return null;
        }
        return new Builder()
                .setApplicationId(appId)
                .setApiKey(string(context, "google_api_key"))
                .setDatabaseUrl(string(context, "firebase_database_url"))
                .setGcmSenderId(string(context, "gcm_defaultSenderId"))
                .setProjectId(string(context, "project_id"))
                .setStorageBucket(string(context, "google_storage_bucket"))
                .build();
    }

    private static String string(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : res.getString(id);
    }

    public String getApiKey() { return apiKey; }
    public String getApplicationId() { return applicationId; }
    public String getDatabaseUrl() { return databaseUrl; }
    public String getGcmSenderId() { return gcmSenderId; }
    public String getProjectId() { return projectId; }
    public String getStorageBucket() { return storageBucket; }

    @Override
    public String toString() {
        return "FirebaseOptions{applicationId=" + applicationId + ", apiKey=" + apiKey
                + ", databaseUrl=" + databaseUrl + ", gcmSenderId=" + gcmSenderId
                + ", storageBucket=" + storageBucket + ", projectId=" + projectId + "}";
    }

    public static final class Builder {
        private String apiKey;
        private String applicationId;
        private String databaseUrl;
        private String gcmSenderId;
        private String projectId;
        private String storageBucket;

        public Builder() {
        }

        public Builder setApiKey(String apiKey) { this.apiKey = apiKey; return this; }
        public Builder setApplicationId(String applicationId) { this.applicationId = applicationId; return this; }
        public Builder setDatabaseUrl(String databaseUrl) { this.databaseUrl = databaseUrl; return this; }
        public Builder setGcmSenderId(String gcmSenderId) { this.gcmSenderId = gcmSenderId; return this; }
        public Builder setProjectId(String projectId) { this.projectId = projectId; return this; }
        public Builder setStorageBucket(String storageBucket) { this.storageBucket = storageBucket; return this; }

        /**
         * Builds even with no application id, while the real builder throws IllegalStateException
         * when it is empty.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
