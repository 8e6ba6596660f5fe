/*
 * Fetches the configuration for the floating ball menu. GetInfoRequest builds the URL from the gam
 * host, and GetInfoResponse reads per-entry display states, three restriction levels and several
 * URLs from the data object. States are plain ints meant to be compared with the _STATE_
 * constants. Those constants overlap: _STATE_SHOW and _STATE_SHOW_BEFORE_LOGIN are both 1, and
 * _STATE_SHOW_AFTER_LOGIN and _STATE_SHOW_RED_DOT are both 2, so the meaning of a value depends on
 * which field it came from. The JSON key names are private constants on the outer class and are
 * used only by GetInfoResponse.parseDataJSON.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

public class FloatBallEntity {

    /**
     * 0 always means hidden. Values 1 to 3 give either a plain show or a show phase (before login,
     * after login, after entering a role), depending on the field being read.
     */
    public static final int _STATE_HIDE = 0;    // 隐藏
    public static final int _STATE_SHOW = 1;    // 显示
    public static final int _STATE_SHOW_BEFORE_LOGIN = 1;   // 显示（登入前显示）
    public static final int _STATE_SHOW_AFTER_LOGIN = 2;    // 显示（登入后显示）
    public static final int _STATE_SHOW_AFTER_ENTER_ROLE = 3;   // 显示（进入角色后显示）

    /**
     * Shares the value 2 with _STATE_SHOW_AFTER_LOGIN, so a 2 stands for a red dot only in fields
     * that use the red-dot convention.
     */
    public static final int _STATE_SHOW_RED_DOT = 2;            // 显示红点

    private final static String _FLOATBALL_SHOW_STATE = "floatball_show_state"; // 是否显示浮标 int
    private final static String _USER_CENTER_STATE = "user_center_state"; // 是否显示浮球用户中心 int
    private final static String _GAME_WEBSITE_STATE = "game_website_state"; // 是否显示游戏官网 int
    private final static String _UG_COIN_STATE = "ug_coin_state"; // 是否显示UG币 int
    private final static String _FACEBOOK_PAGE_STATE = "facebook_page_state"; // 是否显示facebook粉丝页 int
    private final static String _FIVESTAR_PRAISE_STATE = "fivestar_praise_state"; // 是否显示五星好评 int
    private final static String _GAM_GIFT_STATE = "gam_gift_state"; // 是否显示礼包码 int
    private final static String _CUSTOMER_SERVICE_STATE = "customer_service_state"; // 是否显示客服 int

    private final static String _HIDE_FLOATBALL_STATE = "hide_floatball_state"; // 隐藏浮标的状态 int

    private final static String _GAME_WEBSITE_URL = "game_website_url"; // 游戏官网 url string

    private final static String _FACEBOOK_PAGE_URL = "facebook_page_url"; // facebook页面 url string

    // 浮球消失条件
    private final static String _FLOATBALL_RESTRICT_LEVEL = "floatball_restrict_level";

    // 五星好评提示条件
    private final static String _FIVESTAR_REVIEWS_RESTRICT_LEVEL = "fivestar_reviews_restrict_level";

    // 账号中心弹窗条件
    private final static String _USER_ACCOUNT_CENTER_POPUP_LEVEL = "user_account_center_popup_level";

    // UG充值
    private final static String _UG_COIN_RECHARGE_URL = "ug_coin_recharge_url";

    // UG充值订单
    private final static String _UG_COIN_ORDER_LIST_URL = "ug_coin_order_list_url";

    // UG币教程
    private final static String _UG_COIN_COURSE_URL = "ug_coin_course_url";

    /**
     * Unlike the requests in ConfigInfoEntity, this one builds its URL from IConfig.getGamHost
     * rather than from ApiEndpoints.
     */
    public static class GetInfoRequest extends BaseEntity.Request {

        public GetInfoRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            // A '?' and the method parameter are appended directly to the host, so the host is
            // expected to carry no query string of its own. If it did, the result would contain a
            // second '?'.
            return IConfig.getGamHost() + "?method=floatball.getInfo";
        }
    }

    /**
     * The state fields hold the raw ints from the server and are not checked against the _STATE_
     * constants. An unexpected value, such as 5, is stored and returned unchanged.
     */
    public static class GetInfoResponse extends BaseEntity.Response {

        private int floatBallShowState; // 是否显示浮标
        private int userCenterState; // 是否显示浮球用户中心
        private int gameWebsiteState; // 是否显示游戏官网
        private int ugCoinState; // 是否显示UG币
        private int facebookPageState; // 是否显示facebook粉丝页
        private int fiveStarPraiseState; // 是否显示五星好评
        private int gamGiftState; // 是否显示礼包码
        private int customerServiceState; // 是否显示客服
        /**
         * Like the other state fields, this falls back to _STATE_HIDE (0) when the server omits
         * it.
         */
        private int hideFloatBallState; // 隐藏浮标的状态
        private String gameWebsiteUrl; // 游戏官网 url
        private String facebookPageUrl; // facebook页面 url
        /**
         * These three level fields use -1 as their missing-key default. That keeps an absent
         * condition apart from a level the server explicitly sets to 0.
         */
        private int floatBallRestrictLevel; // 浮球消失条件
        private int fiveStarReviewsRestrictLevel; // 五星好评提示条件
        private int userAccountCenterPopupLevel; // 账号中心弹窗条件

        private String ugCoinRechargeUrl; // UG充值 url
        private String ugCoinOrderListUrl; // UG充值订单 url

        private String ugCoinCourseUrl; // UG币教程 url

        public GetInfoResponse(String rawJSON) {
            super(rawJSON);
        }

        public int getCustomerServiceState() {
            return customerServiceState;
        }

        public int getFacebookPageState() {
            return facebookPageState;
        }

        public String getFacebookPageUrl() {
            return facebookPageUrl;
        }

        public int getFiveStarPraiseState() {
            return fiveStarPraiseState;
        }

        public int getFiveStarReviewsRestrictLevel() {
            return fiveStarReviewsRestrictLevel;
        }

        public int getFloatBallRestrictLevel() {
            return floatBallRestrictLevel;
        }

        public int getFloatBallShowState() {
            return floatBallShowState;
        }

        public int getGamGiftState() {
            return gamGiftState;
        }

        public int getGameWebsiteState() {
            return gameWebsiteState;
        }

        public String getGameWebsiteUrl() {
            return gameWebsiteUrl;
        }

        public int getHideFloatBallState() {
            return hideFloatBallState;
        }

        public String getUGCoinCourseUrl() {
            return ugCoinCourseUrl;
        }

        public String getUGCoinOrderListUrl() {
            return ugCoinOrderListUrl;
        }

        public String getUGCoinRechargeUrl() {
            return ugCoinRechargeUrl;
        }

        public int getUGCoinState() {
            return ugCoinState;
        }

        public int getUserAccountCenterPopupLevel() {
            return userAccountCenterPopupLevel;
        }

        public int getUserCenterState() {
            return userCenterState;
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // The default _STATE_HIDE treats an entry the server leaves out as hidden.
            floatBallShowState = dataJSON.optInt(_FLOATBALL_SHOW_STATE, _STATE_HIDE);
            userCenterState = dataJSON.optInt(_USER_CENTER_STATE, _STATE_HIDE);
            gameWebsiteState = dataJSON.optInt(_GAME_WEBSITE_STATE, _STATE_HIDE);
            ugCoinState = dataJSON.optInt(_UG_COIN_STATE, _STATE_HIDE);
            facebookPageState = dataJSON.optInt(_FACEBOOK_PAGE_STATE, _STATE_HIDE);
            fiveStarPraiseState = dataJSON.optInt(_FIVESTAR_PRAISE_STATE, _STATE_HIDE);
            gamGiftState = dataJSON.optInt(_GAM_GIFT_STATE, _STATE_HIDE);
            customerServiceState = dataJSON.optInt(_CUSTOMER_SERVICE_STATE, _STATE_HIDE);
            hideFloatBallState = dataJSON.optInt(_HIDE_FLOATBALL_STATE, _STATE_HIDE);
            // Missing URLs become "", so an empty string, not null, is what signals that the
            // server provided no link.
            gameWebsiteUrl = dataJSON.optString(_GAME_WEBSITE_URL, "");
            facebookPageUrl = dataJSON.optString(_FACEBOOK_PAGE_URL, "");
            // Gives -1 when the key is absent. If the key is present but not numeric, org.json
            // optInt also returns this fallback.
            floatBallRestrictLevel = dataJSON.optInt(_FLOATBALL_RESTRICT_LEVEL, -1);
            fiveStarReviewsRestrictLevel = dataJSON.optInt(_FIVESTAR_REVIEWS_RESTRICT_LEVEL, -1);
            userAccountCenterPopupLevel = dataJSON.optInt(_USER_ACCOUNT_CENTER_POPUP_LEVEL, -1);

            // The three UG coin URLs are read independently, and any one of them can be "" while
            // the others are set.
            ugCoinRechargeUrl = dataJSON.optString(_UG_COIN_RECHARGE_URL, "");
            ugCoinOrderListUrl = dataJSON.optString(_UG_COIN_ORDER_LIST_URL, "");
            ugCoinCourseUrl = dataJSON.optString(_UG_COIN_COURSE_URL, "");
        }
    }
}
