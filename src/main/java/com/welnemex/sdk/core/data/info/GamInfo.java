/*
 * Holds the GAM settings in one process-wide instance that is created on first use. setGamInfo
 * replaces all the settings at once and marks the instance as loaded; clearGamInfo resets them to
 * empty defaults and marks it as empty again. Icon paths are kept in a separate map, filled by
 * putEventIconPath and looked up by the MD5 of an event's image URL, so both sides must use that
 * same key. makeInviteUrl builds the invite link from the stored invite URL and invite code, plus
 * the role values the caller passes.
 */
package com.welnemex.sdk.core.data.info;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.black.tools.algorithm.Encryption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The GAM settings (like, share, invite and five-star events with their rewards) and the cached
 * event icons, keyed by the MD5 of their URL. Empty until a config has loaded.
 */
public class GamInfo {
    /**
     * Created on the first call to getInstance. getInstance is synchronized, so concurrent first
     * calls still get the same instance.
     */
    private static GamInfo instance;

    /**
     * true until setGamInfo runs, and true again after clearGamInfo.
     */
    private boolean empty = true;
    private String fbLikeUrl = "";
    private String shareUrl = "";
    private String shareTitle = "";
    private String shareDesc = "";
    private String inviteUrl = "";
    private String inviteTitle = "";
    private String inviteDesc = "";
    private int inviteState;
    private String inviteCode = "";
    private String invitedCode = "";
    private String likeEventDesc = "";
    /**
     * Each list starts empty. setGamInfo, however, stores whatever list it is given, null
     * included, which is why getFirstFiveStarEvent checks for null.
     */
    private List<EventItem> likeEventList = new ArrayList<>();
    private String shareEventDesc = "";
    private List<EventItem> shareEventList = new ArrayList<>();
    private String inviteEventDesc = "";
    private List<EventItem> inviteEventList = new ArrayList<>();
    private String fiveStarEventDesc = "";
    private List<EventItem> fiveStarEventList = new ArrayList<>();
    /**
     * Neither setGamInfo nor clearGamInfo touches this map, so cached icon paths survive a reset
     * or reload of the settings.
     */
    private final Map<String, String> eventIcons = new HashMap<>();

    public static synchronized GamInfo getInstance() {
        if (instance == null) {
            instance = new GamInfo();
        }
        return instance;
    }

    public synchronized void clearGamInfo() {
        empty = true;
        // Fresh lists are passed so that lists handed out earlier are not shared with the cleared
        // state. setGamInfo never reads its Context argument, so null is accepted.
        setGamInfo(null, "", "", "", "", "", "", "", 0, "", "", "", new ArrayList<EventItem>(), "",
                new ArrayList<EventItem>(), "", new ArrayList<EventItem>(), "", new ArrayList<EventItem>());
        // setGamInfo always sets empty to false, so empty has to be set back after the call for
        // the instance to read as unloaded.
        empty = true;
    }

    public synchronized void setGamInfo(Context ctx, String fbLikeUrl, String shareUrl, String shareTitle, String shareDesc,
                                        String inviteUrl, String inviteTitle, String inviteDesc, int inviteState,
                                        String inviteCode, String invitedCode, String likeEventDesc,
                                        List<EventItem> likeEventList, String shareEventDesc, List<EventItem> shareEventList,
                                        String inviteEventDesc, List<EventItem> inviteEventList, String fiveStarEventDesc,
                                        List<EventItem> fiveStarEventList) {
        this.fbLikeUrl = fbLikeUrl;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareDesc = shareDesc;
        this.inviteUrl = inviteUrl;
        this.inviteTitle = inviteTitle;
        this.inviteDesc = inviteDesc;
        this.inviteState = inviteState;
        this.inviteCode = inviteCode;
        this.invitedCode = invitedCode;
        this.likeEventDesc = likeEventDesc;
        // Stores the caller's list itself, not a copy, so any later change to that list shows
        // through the getters.
        this.likeEventList = likeEventList;
        this.shareEventDesc = shareEventDesc;
        this.shareEventList = shareEventList;
        this.inviteEventDesc = inviteEventDesc;
        this.inviteEventList = inviteEventList;
        this.fiveStarEventDesc = fiveStarEventDesc;
        this.fiveStarEventList = fiveStarEventList;
        // Set last, so isEmpty turns false only once every field has been assigned. Setting,
        // clearing and isEmpty all hold the same lock.
        empty = false;
    }

    public synchronized boolean isEmpty() {
        return empty;
    }

    public String getFbLikeUrl() {
        return fbLikeUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public String getInviteDesc() {
        return inviteDesc;
    }

    public int getInviteState() {
        return inviteState;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInvitedCode() {
        return invitedCode;
    }

    /**
     * The code the player bound in the GAM window.
     */
    public void setInvitedCode(String invitedCode) {
        // Changes only this one field and leaves empty as it was.
        this.invitedCode = invitedCode;
    }

    public String getLikeEventDesc() {
        return likeEventDesc;
    }

    public String getShareEventDesc() {
        return shareEventDesc;
    }

    public String getInviteEventDesc() {
        return inviteEventDesc;
    }

    public String getFiveStarEventDesc() {
        return fiveStarEventDesc;
    }

    public List<EventItem> getLikeEventList() {
        return likeEventList;
    }

    public List<EventItem> getShareEventList() {
        return shareEventList;
    }

    public List<EventItem> getInviteEventList() {
        return inviteEventList;
    }

    public List<EventItem> getFiveStarEventList() {
        return fiveStarEventList;
    }

    public EventItem getFirstFiveStarEvent() {
        List<EventItem> list = fiveStarEventList;
        // Returns null for a null or empty list, otherwise the list's first item.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public synchronized void putEventIconPath(String md5FileName, String absolutePath) {
        // The key must be the MD5 of the event's image URL, because getEventIconPath looks paths
        // up by that hash.
        eventIcons.put(md5FileName, absolutePath);
    }

    /**
     * The cached icon file of the event, null before it is cached.
     */
    public synchronized String getEventIconPath(EventItem item) {
        // A null item, or an image URL whose icon was never stored, gives null.
        return item == null ? null : eventIcons.get(Encryption.encodeMD5(item.eventImageUrl));
    }

    /**
     * The invite page with the player's invite code and the role's values; "" without a page.
     */
    public String makeInviteUrl(String serverId, String serverName, String roleId, String roleName, int roleLevel,
                                String extraInfo) {
        // A null or empty invite URL returns "" rather than a link without a page.
        if (TextUtils.isEmpty(inviteUrl)) {
            return "";
        }
        // Uri.Builder encodes each value and appends it after any query the invite URL already
        // has. The level is sent as text: for example, level 30 becomes "30".
        return Uri.parse(inviteUrl).buildUpon()
                .appendQueryParameter("invite_code", inviteCode)
                .appendQueryParameter("server_id", serverId)
                .appendQueryParameter("server_name", serverName)
                .appendQueryParameter("role_id", roleId)
                .appendQueryParameter("role_name", roleName)
                .appendQueryParameter("role_level", roleLevel + "")
                .appendQueryParameter("extra_info", extraInfo)
                .build().toString();
    }

    /**
     * One GAM event and its reward. Items are equal when their id and image are, so an event listed
     * twice is cached once.
     */
    public static class EventItem {
        public String eventId;
        public String eventType;
        public String eventDesc;
        public String eventImageUrl;
        /** The server's token of the event, which its GAM requests carry. */
        public String eventToken;
        public String rewardDesc;
        public int targetNum;
        /** 0 not done, 1 done and the reward waits, 2 reward received. */
        public int eventState;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof EventItem)) {
                return false;
            }
            EventItem other = (EventItem) o;
            // TextUtils.equals counts two nulls as equal. Two items with a null id and the same
            // image URL are therefore equal.
            return TextUtils.equals(eventId, other.eventId) && TextUtils.equals(eventImageUrl, other.eventImageUrl);
        }

        @Override
        public int hashCode() {
            // Agrees with equals: the same id and image URL give the same hash, and a null part
            // counts as 0.
            return (eventId == null ? 0 : eventId.hashCode()) * 31 + (eventImageUrl == null ? 0 : eventImageUrl.hashCode());
        }
    }
}
