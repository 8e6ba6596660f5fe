/*
 * Reads the game's switches and its third-party login, store and Firebase settings from the
 * application's meta-data through AppPackageInfo. Text settings come back as "" when absent. The
 * numeric and boolean ones fall back to 0 and false.
 */
package com.welnemex.sdk.frame.info;

import android.app.Activity;

/**
 * The game's settings, from the manifest's meta-data.
 */
public class GameConfig {

    public static String getGamRewardGiveTypeControl() {
        return AppPackageInfo.getMetaValue("welnemex_gam_reward_give_type");
    }

    public static String getBindRewardGiveTypeControl() {
        return AppPackageInfo.getMetaValue("welnemex_bind_reward_give_type");
    }

    /**
     * 1001 sends every pay to the offline web page.
     */
    public static int getObtainChannelControl() {
        try {
            // A missing or non-numeric value, "" included, fails to parse and gives 0.
            return Integer.parseInt(AppPackageInfo.getMetaValue("welnemex_obtain_channel_control"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The game's rationale text for the necessary permissions, a string resource id; 0 when the
     * game gives none.
     */
    public static int getGameRequestNecessaryPermissionsRationale(Activity act) {
        // An entry given as android:value text rather than a resource reads as 0 here.
        return AppPackageInfo.getMetaResource("welnemex_permissions_rationale");
    }

    public static String getGoogleClientId() {
        return AppPackageInfo.getMetaValue("welnemex_google_client_id");
    }

    public static String getNaverClientId() {
        return AppPackageInfo.getMetaValue("welnemex_naver_client_id");
    }

    public static String getNaverClientSecret() {
        return AppPackageInfo.getMetaValue("welnemex_naver_client_secret");
    }

    public static boolean getLoginNaverWebControl() {
        // Only "true", in any letter case, turns web login on. An absent value ("") and anything
        // else give false.
        return Boolean.parseBoolean(AppPackageInfo.getMetaValue("welnemex_naver_web_login"));
    }

    public static String getOneStoreLicenseKey() {
        return AppPackageInfo.getMetaValue("welnemex_onestore_license_key");
    }

    public static String getFirebaseApiKey() {
        return AppPackageInfo.getMetaValue("welnemex_firebase_api_key");
    }

    public static String getFirebaseApplicationId() {
        return AppPackageInfo.getMetaValue("welnemex_firebase_application_id");
    }

    public static String getFirebaseDatabaseUrl() {
        return AppPackageInfo.getMetaValue("welnemex_firebase_database_url");
    }

    public static String getFirebaseGcmSenderId() {
        return AppPackageInfo.getMetaValue("welnemex_firebase_gcm_sender_id");
    }

    public static String getFirebaseProjectId() {
        return AppPackageInfo.getMetaValue("welnemex_firebase_project_id");
    }

    public static String getFirebaseStorageBucket() {
        return AppPackageInfo.getMetaValue("welnemex_firebase_storage_bucket");
    }
}
