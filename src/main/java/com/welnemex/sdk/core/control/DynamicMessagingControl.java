package com.welnemex.sdk.core.control;

import android.content.Context;

import java.util.Map;

/**
 * Handles a push message's payload. Its plain body is filled by a later change.
 */
public class DynamicMessagingControl {

    public static void cloudMessagesParsing(Context ctx, Map<String, String> data) {
    }
}
