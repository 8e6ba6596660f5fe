// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging): a view over the
// message Bundle it is built from.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    private String get(String key) {
        Object value = bundle.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The sender's data: every key except "google.*", "gcm.*", "from", "to", "collapse_key" and
     * "message_type". The same mutable map is returned on every call.
     */
    public synchronized Map<String, String> getData() {
        if (data == null) {
            data = new LinkedHashMap<>();
            for (String key : bundle.keySet()) {
                if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from") || key.equals("to")
                        || key.equals("collapse_key") || key.equals("message_type")) {
                    continue;
                }
                String value = get(key);
                if (value != null) {
                    data.put(key, value);
                }
            }
        }
        return data;
    }

    public String getMessageId() {
        String id = get("google.message_id");
        return id != null ? id : get("message_id");
    }

    public String getMessageType() {
        return get("message_type");
    }

    public String getFrom() {
        return get("from");
    }

    public String getTo() {
        String to = get("to");
        return to != null ? to : get("google.to");
    }

    public String getCollapseKey() {
        return get("collapse_key");
    }

    public int getTtl() {
        return (int) number("google.ttl");
    }

    public long getSentTime() {
        return number("google.sent_time");
    }

    /** From "google.delivered_priority", else "google.priority" ("high" / "normal"). */
    public int getPriority() {
        String p = get("google.delivered_priority");
        return priority(p != null ? p : get("google.priority"));
    }

    /** From "google.original_priority", else "google.priority" ("high" / "normal"). */
    public int getOriginalPriority() {
        String p = get("google.original_priority");
        return priority(p != null ? p : get("google.priority"));
    }

    public int describeContents() {
        return 0;
    }

    /** Null when the message carries neither "gcm.notification.title" nor "gcm.notification.body". */
    public Notification getNotification() {
        String title = get("gcm.notification.title");
        String body = get("gcm.notification.body");
        if (title == null && body == null) {
            return null;
        }
        return new Notification(title, body);
    }

    private long number(String key) {
        String value = get(key);
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int priority(String value) {
        if ("high".equals(value) || "1".equals(value)) {
            return PRIORITY_HIGH;
        }
        if ("normal".equals(value) || "2".equals(value)) {
            return PRIORITY_NORMAL;
        }
        return PRIORITY_UNKNOWN;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("RemoteMessage{");
        boolean first = true;
        for (String key : bundle.keySet()) {
            sb.append(first ? "" : ", ").append(key).append('=').append(get(key));
            first = false;
        }
        return sb.append('}').toString();
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
