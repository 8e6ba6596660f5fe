package com.welnemex.sdk.frame.info;

/**
 * Version settings that the SDK server sends at start-up.
 */
public class VersionInfo {

    /**
     * The lowest versionCode that may run without updating, and how strictly the update is asked
     * for; before the server answers nothing asks for an update.
     */
    public static class ForceUpdateVersionInfo {
        private static int forceUpdateVersionCode;
        private static boolean isForce;
        private static boolean isPayForce;
        private static String forceUpdateUrl = "";

        public static void setForceUpdateVersionInfo(int versionCode, boolean force, boolean payForce, String url) {
            forceUpdateVersionCode = versionCode;
            isForce = force;
            isPayForce = payForce;
            forceUpdateUrl = url == null ? "" : url;
        }

        public static int getForceUpdateVersionCode() {
            return forceUpdateVersionCode;
        }

        public static boolean getIsForce() {
            return isForce;
        }

        public static boolean getIsPayForce() {
            return isPayForce;
        }

        public static String getForceUpdateUrl() {
            return forceUpdateUrl;
        }
    }
}
