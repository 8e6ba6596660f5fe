package com.welnemex.sdk.core.config;

/**
 * Whether the SDK writes its debug logs; set by UnlockGame.setDebug.
 */
public class DevLogFlags {
    public static boolean debug = false;
}
