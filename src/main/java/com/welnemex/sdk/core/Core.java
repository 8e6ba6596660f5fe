package com.welnemex.sdk.core;

import android.app.Activity;

/**
 * Holds the game's Activity that the SDK draws its views over.
 */
public class Core {
    private static Activity gameActivity;

    public static void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }
}
