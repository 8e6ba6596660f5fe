/*
 * Builds the requests sent to the GAM host and reads its replies. Every GAM request names a method
 * that gamUrl appends as a query parameter to the configured host, and subclasses add their own
 * fields on top of the parameters built by their base class. Replies are parsed from their data
 * object with opt calls, so a key missing there gives "", 0 or an empty list rather than an error.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests of the GAM server (like, share, invite and five-star events and their rewards).
 */
public class GamEntity {

    /**
     * The method is appended as given, without encoding: host H and gam.getConfig give
     * H?method=gam.getConfig.
     */
    private static String gamUrl(String method) {
        return IConfig.getGamHost() + "?method=" + method;
    }

    /**
     * GAM requests carry the logged-in user.
     */
    public static class GamRequest extends ReportLogEntity.LogRequest {
        /**
         * Set once per subclass in its constructor and read each time the URL is built.
         */
        private final String method;

        public GamRequest(Context context, String method) {
            super(context);
            this.method = method;
        }

        @Override
        public String getRequestUrl() {
            return gamUrl(method);
        }
    }

    /**
     * Adds no parameters of its own; it sends only what the base class builds.
     */
    public static class GetConfigRequest extends GamRequest {
        public GetConfigRequest(Context context) {
            super(context, "gam.getConfig");
        }
    }

    public static class InviteCodeBindingRequest extends GamRequest {
        private final String inviteCode;

        public InviteCodeBindingRequest(Context context, String inviteCode) {
            super(context, "gam.inviteCodeBinding");
            this.inviteCode = inviteCode;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // Starting from the base's map keeps the user parameters the base adds; only
            // invite_code is added here.
            RequestParamsMap params = super.buildRequestParams();
            params.put("invite_code", inviteCode);
            return params;
        }
    }

    public static class RewardReceiveRequest extends GamRequest {
        private final String eventToken;
        private final GamInfo.EventItem eventItem;

        public RewardReceiveRequest(Context context, String eventToken, GamInfo.EventItem eventItem) {
            super(context, "gam.rewardReceive");
            this.eventToken = eventToken;
            this.eventItem = eventItem;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            // eventItem is read only here, not in the constructor, so a null item fails when the
            // parameters are built rather than when the request is made.
            RequestParamsMap params = super.buildRequestParams();
            // The token sent is the one passed in, not eventItem.eventToken, so the caller decides
            // which token goes out.
            params.put("event_token", eventToken);
            params.put("event_id", eventItem.eventId);
            params.put("event_type", eventItem.eventType);
            return params;
        }
    }

    public static class BindInvitePrizeRequest extends GamRequest {
        public BindInvitePrizeRequest(Context context) {
            super(context, "gam.bindInvitePrize");
        }
    }

    public static class OperateLogRequest extends GamRequest {
        private final String eventToken;
        private final String type;

        public OperateLogRequest(Context context, String eventToken, String type) {
            super(context, "gam.operateLog");
            this.eventToken = eventToken;
            this.type = type;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("event_token", eventToken);
            params.put("type", type);
            return params;
        }
    }

    /**
     * The customer-service page, opened with the user's and the role's values.
     */
    public static class CustomerServiceRequest extends ReportLogEntity.LogRoleRequest {
        /**
         * Only the URL is overridden; every parameter comes from LogRoleRequest, and its method
         * service.page lies outside the gam.* names.
         */
        public CustomerServiceRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return gamUrl("service.page");
        }
    }

    /**
     * The reply of an operate log (count: the user's actions of that type), a reward receive or a
     * bind invite prize (prize_code).
     */
    public static class GamResultResponse extends BaseEntity.Response {
        private int count;
        private String prizeCode;

        public GamResultResponse(String rawJSON) {
            super(rawJSON);
        }

        @Override
        protected void parseDataJSON(JSONObject data) {
            // Each reply kind fills only what it sends, and the other field keeps its default: a
            // reward receive reply without count gives getCount() 0, and a reply without
            // prize_code gives "".
            count = data.optInt("count", 0);
            prizeCode = data.optString("prize_code", "");
        }

        public int getCount() { return count; }
        public String getPrizeCode() { return prizeCode; }
    }

    /**
     * The GAM settings: the like, share and invite links and texts, the user's invite codes, and
     * four event lists, each with its description.
     */
    public static class GetConfigResponse extends BaseEntity.Response {
        private String fbLikeUrl;
        private String shareUrl;
        private String shareTitle;
        private String shareDesc;
        private String inviteUrl;
        private String inviteTitle;
        private String inviteDesc;
        private int inviteState;
        private String inviteCode;
        private String invitedCode;
        private String likeEventDesc;
        private List<GamInfo.EventItem> likeEventList;
        private String shareEventDesc;
        private List<GamInfo.EventItem> shareEventList;
        private String inviteEventDesc;
        private List<GamInfo.EventItem> inviteEventList;
        private String fiveStarEventDesc;
        private List<GamInfo.EventItem> fiveStarEventList;

        public GetConfigResponse(String rawJSON) {
            super(rawJSON);
        }

        @Override
        protected void parseDataJSON(JSONObject data) {
            fbLikeUrl = data.optString("fb_like_url", "");
            shareUrl = data.optString("share_url", "");
            shareTitle = data.optString("share_title", "");
            shareDesc = data.optString("share_desc", "");
            inviteUrl = data.optString("invite_url", "");
            inviteTitle = data.optString("invite_title", "");
            inviteDesc = data.optString("invite_desc", "");
            // inviteState is the server's int as sent, 0 when absent; this class gives no meaning
            // to its values.
            inviteState = data.optInt("invite_state", 0);
            inviteCode = data.optString("invite_code", "");
            invitedCode = data.optString("invited_code", "");
            likeEventDesc = data.optString("like_event_desc", "");
            // Each of the four lists comes from its own array key, so one absent array yields one
            // empty list while the others still fill.
            likeEventList = parseEvents(data.optJSONArray("like_event_list"));
            shareEventDesc = data.optString("share_event_desc", "");
            shareEventList = parseEvents(data.optJSONArray("share_event_list"));
            inviteEventDesc = data.optString("invite_event_desc", "");
            inviteEventList = parseEvents(data.optJSONArray("invite_event_list"));
            fiveStarEventDesc = data.optString("fivestar_event_desc", "");
            fiveStarEventList = parseEvents(data.optJSONArray("fivestar_event_list"));
        }

        /**
         * Array entries that are not JSON objects are skipped, so the list can be shorter than the
         * array: [{...}, 5, {...}] gives two items.
         */
        private static List<GamInfo.EventItem> parseEvents(JSONArray array) {
            List<GamInfo.EventItem> list = new ArrayList<>();
            if (array == null) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                // A present object always becomes an item, each missing key taking its default, so
                // an empty object {} yields an item with empty strings and zeros.
                GamInfo.EventItem item = new GamInfo.EventItem();
                item.eventId = json.optString("event_id", "");
                item.eventType = json.optString("event_type", "");
                item.eventDesc = json.optString("event_desc", "");
                item.eventImageUrl = json.optString("event_image_url", "");
                item.eventToken = json.optString("event_token", "");
                item.rewardDesc = json.optString("reward_desc", "");
                // A target_num or event_state of 0 from the server reads the same as an absent
                // key.
                item.targetNum = json.optInt("target_num", 0);
                item.eventState = json.optInt("event_state", 0);
                list.add(item);
            }
            return list;
        }

        /**
         * The list getters return the lists built in parseEvents themselves, so a caller changing
         * one changes this response.
         */
        public String getFbLikeUrl() { return fbLikeUrl; }
        public String getShareUrl() { return shareUrl; }
        public String getShareTitle() { return shareTitle; }
        public String getShareDesc() { return shareDesc; }
        public String getInviteUrl() { return inviteUrl; }
        public String getInviteTitle() { return inviteTitle; }
        public String getInviteDesc() { return inviteDesc; }
        public int getInviteState() { return inviteState; }
        public String getInviteCode() { return inviteCode; }
        public String getInvitedCode() { return invitedCode; }
        public String getLikeEventDesc() { return likeEventDesc; }
        public List<GamInfo.EventItem> getLikeEventList() { return likeEventList; }
        public String getShareEventDesc() { return shareEventDesc; }
        public List<GamInfo.EventItem> getShareEventList() { return shareEventList; }
        public String getInviteEventDesc() { return inviteEventDesc; }
        public List<GamInfo.EventItem> getInviteEventList() { return inviteEventList; }
        public String getFiveStarEventDesc() { return fiveStarEventDesc; }
        public List<GamInfo.EventItem> getFiveStarEventList() { return fiveStarEventList; }
    }
}
