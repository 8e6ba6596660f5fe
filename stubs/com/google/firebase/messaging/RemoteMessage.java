// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging): a view over the
// message Bundle it is built from.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    private String get(String key) {
        Object value = bundle.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** Every key of the message with its value, in a new map the caller may change. */
    public Map<String, String> getData() {
        // Copies every Bundle key, including routing keys such as from, collapse_key and
        // google.message_id, whereas firebase-messaging's getData leaves those reserved keys out.
        Map<String, String> data = new LinkedHashMap<>();
        for (String key : bundle.keySet()) {
            data.put(key, get(key));
        }
        return data;
    }

    public String getMessageId() {
        return get("google.message_id");
    }

    public String getMessageType() {
        return get("message_type");
    }

    public String getFrom() {
        return get("from");
    }

    public String getTo() {
        return get("to");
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

    /** Unknown (0): no priority key is read. */
    public int getPriority() {
        return 0;
    }

    /** Unknown (0): no priority key is read. */
    public int getOriginalPriority() {
        return 0;
    }

    public int describeContents() {
        return 0;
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
}
