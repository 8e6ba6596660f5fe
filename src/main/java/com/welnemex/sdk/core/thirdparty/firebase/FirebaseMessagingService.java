/*
 * Receives Firebase Cloud Messaging events for the SDK. A refreshed token is stored in
 * FirebaseApi's cache and then reported through LogReportControl. An incoming message with a
 * non-empty data map gets its delivery metadata copied into that map. Copies use google.* and
 * routing keys, and the map then goes to DynamicMessagingControl for parsing; messages with no
 * data payload go no further.
 */
package com.welnemex.sdk.core.thirdparty.firebase;

import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.google.firebase.messaging.RemoteMessage;
import com.welnemex.sdk.core.control.DynamicMessagingControl;
import com.welnemex.sdk.core.control.LogReportControl;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private final static String LOG_TAG = FirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        BlackLog.showLogI(LOG_TAG, "onNewToken() -> Refreshed FireBase Token: " + token);
        reportPushToken(token);
    }

    private void reportPushToken(String token) {
        FirebaseApi.getInstance().updatePushToken(token);
        LogReportControl.reportFirebasePush(this);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        BlackLog.showLogD(LOG_TAG, "onMessageReceived call~");
        super.onMessageReceived(remoteMessage);
        if (null == remoteMessage) {
            return;
        }

        try {
            BlackLog.showLogD(LOG_TAG, "remoteMessage toJson -> " + remoteMessage);
            Map<String, String> mData = remoteMessage.getData();
            if (null == mData) {
                return;
            }
            // Metadata is added only for data messages; an empty map ends here without parsing.
            if (mData.size() > 0) {
                //add some android official info
                String sGoogleMessageId = remoteMessage.getMessageId();
                // Each field is copied only when present: strings when non-empty and numbers when
                // positive, so a zero TTL or an unset sent time adds no key.
                if (!TextUtils.isEmpty(sGoogleMessageId)) {
                    mData.put("google.message_id", sGoogleMessageId);
                }

                String sGoogleMessageType = remoteMessage.getMessageType();
                if (!TextUtils.isEmpty(sGoogleMessageType)) {
                    mData.put("google.message_type", sGoogleMessageType);
                }

                int iGoogleMessageTtl = remoteMessage.getTtl();
                if (iGoogleMessageTtl > 0) {
                    // Numbers are stored as decimal strings, e.g. a TTL of 3600 becomes "3600".
                    mData.put("google.message_ttl", "" + iGoogleMessageTtl);
                }

                int iGoogleDeliveredPriority = remoteMessage.getPriority();
                if (iGoogleDeliveredPriority > 0) {
                    mData.put("google.delivered_priority", "" + iGoogleDeliveredPriority);
                }

                int iGoogleDescribeContents = remoteMessage.describeContents();
                if (iGoogleDescribeContents > 0) {
                    mData.put("google.describe_contents", "" + iGoogleDescribeContents);
                }

                int iOriginalPriority = remoteMessage.getOriginalPriority();
                if (iOriginalPriority > 0) {
                    mData.put("google.original_priority", "" + iOriginalPriority);
                }

                long lSentTime = remoteMessage.getSentTime();
                if (lSentTime > 0) {
                    mData.put("google.sent_time", "" + lSentTime);
                }

                String sFrom = remoteMessage.getFrom();
                if (!TextUtils.isEmpty(sFrom)) {
                    // from, to and collapse_key use plain keys without the google. prefix, and
                    // each put overwrites any data key of the same name.
                    mData.put("from", sFrom);
                }

                String sTo = remoteMessage.getTo();
                if (!TextUtils.isEmpty(sTo)) {
                    mData.put("to", sTo);
                }

                String sCollapseKey = remoteMessage.getCollapseKey();
                if (!TextUtils.isEmpty(sCollapseKey)) {
                    mData.put("collapse_key", sCollapseKey);
                }

                DynamicMessagingControl.cloudMessagesParsing(this, mData);
            }
        } catch (Exception e) {
            // Any exception while copying or parsing is only logged, and the message is not handed
            // on.
            BlackLog.showLogE(LOG_TAG, "onMessageReceived Exception: "+e.toString());
        }
    }
}
