/*
 * Holds, as one shared object, the settings behind the floating ball menu: a show state for the
 * ball and for each of its eight entries, link addresses, and level thresholds. setFloatBallInfo
 * fills it in one call, clearFloatBallInfo returns every field to its unset value, and isEmpty
 * reports whether any required value is still unset. The add and remove methods move one entry's
 * state between its plain and red-dot values. Only the add methods also ask FloatBallView to show
 * the dot on its logo, and hasRedDot tells callers whether any entry still carries a dot.
 */
package com.welnemex.sdk.core.data.info;

import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.entity.FloatBallEntity;
import com.welnemex.sdk.core.ui.widget.FloatBallView;
import com.welnemex.sdk.core.util.CheckUtil;

/**
 * Every state and level field starts at -1 and every URL at null, which isEmpty reads as not yet
 * loaded; clearFloatBallInfo restores exactly these values.
 */
public class FloatBallInfo {
    private static final String TAG = "FloatBallInfo";

    /**
     * Created lazily by getInstance, so every caller reads and changes this one object and sees
     * each other's updates.
     */
    private static FloatBallInfo instance;

    //浮球是否展示
    private int floatBallShowState = -1;
    //用户中心是否打开
    private int userCenterState = -1;
    //是否展示游戏官网
    private int gameWebsiteState = -1;
    //叮壳充值功能是否打开
    private int ugCoinState = -1;
    //是否展示Facebook主页
    private int facebookPageState = -1;
    //是否显示五星好评
    private int fiveStarPraiseState = -1;
    //是否展示礼包
    private int gamGiftState = -1;
    //是否展示客服
    private int customerServiceState = -1;
    //是否展示隐藏浮球
    private int hideFloatBallState = -1;
    //游戏网站地址
    private String gameWebsiteUrl = null;
    //Facebook主页地址
    private String facebookPageUrl = null;
    //浮球显示限制等级
    private int floatBallRestrictLevel = -1;
    //五星好评限制等级
    private int fiveStarReviewsRestrictLevel = -1;
    //账号中心弹出等级
    private int userAccountCenterPopupLevel = -1;
    //ug币充值地址
    private String ugCoinRechargeUrl = null;
    //ug币订单列表地址
    private String ugCoinOrderListUrl = null;
    //叮壳充值教程地址
    private String ugCoinCourseUrl = null;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private FloatBallInfo() {
    }

    /**
     * Builds the object on the first call only; each later call returns the same instance.
     */
    public static FloatBallInfo getInstance() {
        if (instance == null) {
            instance = new FloatBallInfo();
        }
        return instance;
    }

    /**
     * Each add method takes the same two steps: rewrite one entry's state through markRedDotState,
     * then ask the view to show the logo dot. Example: state 1 becomes 2, while a state of -1
     * stays -1 but the logo dot is still requested.
     */
    public void addCustomerServiceRedDot() {
        this.customerServiceState = markRedDotState(this.customerServiceState);
        // This call runs whether or not the state changed, so the logo request does not depend on
        // what hasRedDot would now return.
        FloatBallView.getInstance().showLogoRedDot();
    }

    public void addFacebookPageRedDot() {
        this.facebookPageState = markRedDotState(this.facebookPageState);
        FloatBallView.getInstance().showLogoRedDot();
    }

    public void addFiveStarPraiseRedDot() {
        this.fiveStarPraiseState = markRedDotState(this.fiveStarPraiseState);
        FloatBallView.getInstance().showLogoRedDot();
    }

    public void addGamGiftRedDot() {
        this.gamGiftState = markRedDotState(this.gamGiftState);
        FloatBallView.getInstance().showLogoRedDot();
    }

    public void addGameWebsiteRedDot() {
        this.gameWebsiteState = markRedDotState(this.gameWebsiteState);
        FloatBallView.getInstance().showLogoRedDot();
    }

    public void addHideFloatBallRedDot() {
        this.hideFloatBallState = markRedDotState(this.hideFloatBallState);
        FloatBallView.getInstance().showLogoRedDot();
    }

    public void addUGCoinRedDot() {
        this.ugCoinState = markRedDotState(this.ugCoinState);
        FloatBallView.getInstance().showLogoRedDot();
    }

    public void addUserCenterRedDot() {
        this.userCenterState = markRedDotState(this.userCenterState);
        FloatBallView.getInstance().showLogoRedDot();
    }

    //状态1(无红点)变为2(有红点)，其他状态不变
    private static int markRedDotState(int redDotState) {
        int targetRedDotState = redDotState;
        // Values other than 1 pass through unchanged, so an unloaded -1 stays unloaded and marking
        // an entry twice leaves it as the first call did.
        if (redDotState == 1) {
            targetRedDotState = 2;
        }
        return targetRedDotState;
    }

    //状态2(有红点)变为1(无红点)，其他状态不变
    private static int unmarkRedDotState(int redDotState) {
        int targetRedDotState = redDotState;
        // Only the red-dot constant is rewritten; -1 and any other value come back as given, so
        // removing a dot from an unloaded entry keeps it unloaded.
        if (redDotState == FloatBallEntity._STATE_SHOW_RED_DOT) {
            targetRedDotState = FloatBallEntity._STATE_SHOW;
        }
        return targetRedDotState;
    }

    /**
     * After this, isEmpty returns true and the URL getters return null until setFloatBallInfo runs
     * again.
     */
    public void clearFloatBallInfo() {
        floatBallShowState = -1;
        userCenterState = -1;
        gameWebsiteState = -1;
        ugCoinState = -1;
        facebookPageState = -1;
        fiveStarPraiseState = -1;
        gamGiftState = -1;
        customerServiceState = -1;
        hideFloatBallState = -1;
        gameWebsiteUrl = null;
        facebookPageUrl = null;
        floatBallRestrictLevel = -1;
        fiveStarReviewsRestrictLevel = -1;
        userAccountCenterPopupLevel = -1;
        ugCoinRechargeUrl = null;
        ugCoinOrderListUrl = null;
        ugCoinCourseUrl = null;
        BlackLog.showLogI( "clearFloatBallInfo success!");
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

    /**
     * Checks only the eight entry states, not floatBallShowState, and returns true if at least one
     * equals the red-dot constant; the flag is only ever set to true, so the order of the checks
     * has no effect.
     */
    public boolean hasRedDot() {
        boolean hasRedDot = false;
        if (userCenterState == FloatBallEntity._STATE_SHOW_RED_DOT) {
            hasRedDot = true;
        }
        if (gameWebsiteState == FloatBallEntity._STATE_SHOW_RED_DOT) {
            hasRedDot = true;
        }
        if (ugCoinState == FloatBallEntity._STATE_SHOW_RED_DOT) {
            hasRedDot = true;
        }
        if (facebookPageState == FloatBallEntity._STATE_SHOW_RED_DOT) {
            hasRedDot = true;
        }
        if (fiveStarPraiseState == FloatBallEntity._STATE_SHOW_RED_DOT) {
            hasRedDot = true;
        }
        if (gamGiftState == FloatBallEntity._STATE_SHOW_RED_DOT) {
            hasRedDot = true;
        }
        if (customerServiceState == FloatBallEntity._STATE_SHOW_RED_DOT) {
            hasRedDot = true;
        }
        if (hideFloatBallState == FloatBallEntity._STATE_SHOW_RED_DOT) {
            hasRedDot = true;
        }
        return hasRedDot;
    }

    /**
     * True if any of the nine state fields is negative or any of the five URLs is null; the three
     * level fields are not checked, so levels of -1 alone do not make it empty. Example: a first
     * setFloatBallInfo with every state 1 but an empty facebookPageUrl leaves that URL null, and
     * this returns true.
     */
    public boolean isEmpty() {
        boolean isEmpty = false;
        if (floatBallShowState < 0) {
            isEmpty = true;
        }
        if (userCenterState < 0) {
            isEmpty = true;
        }
        if (gameWebsiteState < 0) {
            isEmpty = true;
        }
        if (ugCoinState < 0) {
            isEmpty = true;
        }
        if (facebookPageState < 0) {
            isEmpty = true;
        }
        if (fiveStarPraiseState < 0) {
            isEmpty = true;
        }
        if (gamGiftState < 0) {
            isEmpty = true;
        }
        if (customerServiceState < 0) {
            isEmpty = true;
        }
        if (hideFloatBallState < 0) {
            isEmpty = true;
        }
        if (gameWebsiteUrl == null) {
            isEmpty = true;
        }
        if (facebookPageUrl == null) {
            isEmpty = true;
        }
        if (ugCoinRechargeUrl == null) {
            isEmpty = true;
        }
        if (ugCoinOrderListUrl == null) {
            isEmpty = true;
        }
        if (ugCoinCourseUrl == null) {
            isEmpty = true;
        }
        return isEmpty;
    }

    /**
     * The remove methods only rewrite the state through unmarkRedDotState and do not call
     * FloatBallView, so the logo is not refreshed here.
     */
    public void removeCustomerServiceRedDot() {
        this.customerServiceState = unmarkRedDotState(this.customerServiceState);
    }

    public void removeFacebookPageRedDot() {
        this.facebookPageState = unmarkRedDotState(this.facebookPageState);
    }

    public void removeFiveStarPraiseRedDot() {
        this.fiveStarPraiseState = unmarkRedDotState(this.fiveStarPraiseState);
    }

    public void removeGamGiftRedDot() {
        this.gamGiftState = unmarkRedDotState(this.gamGiftState);
    }

    public void removeGameWebsiteRedDot() {
        this.gameWebsiteState = unmarkRedDotState(this.gameWebsiteState);
    }

    public void removeHideFloatBallRedDot() {
        this.hideFloatBallState = unmarkRedDotState(this.hideFloatBallState);
    }

    public void removeUGCoinRedDot() {
        this.ugCoinState = unmarkRedDotState(this.ugCoinState);
    }

    public void removeUserCenterRedDot() {
        this.userCenterState = unmarkRedDotState(this.userCenterState);
    }

    /**
     * States and levels are copied as given, negatives included, while each URL is stored only
     * when it is non-null and non-empty, otherwise the previous URL is kept. Example: an empty
     * gameWebsiteUrl on the first call leaves it null, while an empty one on a later call keeps
     * the earlier address.
     */
    public void setFloatBallInfo(int floatBallShowState, int userCenterState, int gameWebsiteState, int ugCoinState,
            int facebookPageState, int fiveStarPraiseState, int gamGiftState, int customerServiceState, int hideFloatBallState,
            String gameWebsiteUrl, String facebookPageUrl, int floatBallRestrictLevel,
            int fiveStarReviewsRestrictLevel, int userAccountCenterPopupLevel,
            String ugCoinRechargeUrl, String ugCoinOrderListUrl, String ugCoinCourseUrl) {
        this.floatBallShowState = floatBallShowState;
        this.userCenterState = userCenterState;
        this.gameWebsiteState = gameWebsiteState;
        this.ugCoinState = ugCoinState;
        this.facebookPageState = facebookPageState;
        this.fiveStarPraiseState = fiveStarPraiseState;
        this.gamGiftState = gamGiftState;
        this.customerServiceState = customerServiceState;
        this.hideFloatBallState = hideFloatBallState;
        if (!TextUtils.isEmpty(gameWebsiteUrl)) {
            this.gameWebsiteUrl = gameWebsiteUrl;
        }
        if (!TextUtils.isEmpty(facebookPageUrl)) {
            this.facebookPageUrl = facebookPageUrl;
        }
        this.floatBallRestrictLevel = floatBallRestrictLevel;
        this.fiveStarReviewsRestrictLevel = fiveStarReviewsRestrictLevel;
        this.userAccountCenterPopupLevel = userAccountCenterPopupLevel;
        if (!TextUtils.isEmpty(ugCoinRechargeUrl)) {
            this.ugCoinRechargeUrl = ugCoinRechargeUrl;
        }
        if (!TextUtils.isEmpty(ugCoinOrderListUrl)) {
            this.ugCoinOrderListUrl = ugCoinOrderListUrl;
        }
        if (!TextUtils.isEmpty(ugCoinCourseUrl)) {
            this.ugCoinCourseUrl = ugCoinCourseUrl;
        }
    }

    /**
     * Stores the address only when CheckUtil.checkLink accepts it; a rejected value leaves the
     * current recharge URL in place, including null if none was ever set.
     */
    public void updateUGCoinRechargeUrl(String ugCoinRechargeUrl) {
        if (CheckUtil.checkLink(ugCoinRechargeUrl)) {
            this.ugCoinRechargeUrl = ugCoinRechargeUrl;
        }
    }
}
