/*
 * Holds one order's fields as public strings. isIncomplete reports whether any field an order
 * cannot go without is null or empty, and toString gives a one-line summary of the main fields.
 */
package com.welnemex.sdk.frame.info;

import android.text.TextUtils;

/**
 * Order data that the game hands in through ISDK.SubmitCpTradeSnListener.
 */
public class OrderInfo {
    public String userId;
    public String money;
    public String moneyType;
    public String gameName;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String goodsId;
    public String goodsName;
    public String goodsDesc;
    public String productId;
    public String productName;
    public String cpTradeSn;
    public String extData;

    /**
     * An order needs its user, role, product and the game's trade number.
     */
    public boolean isIncomplete() {
        // TextUtils.isEmpty treats null and "" alike. serverId and roleLevel are required as well,
        // while money, moneyType, extData and every name or description may stay empty.
        return TextUtils.isEmpty(userId) || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(roleId)
                || TextUtils.isEmpty(roleLevel) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(cpTradeSn);
    }

    @Override
    public String toString() {
        return "OrderInfo{userId=" + userId + ", productId=" + productId + ", money=" + money + " " + moneyType
                + ", server=" + serverId + ", role=" + roleId + "/" + roleName + "/" + roleLevel
                + ", cpTradeSn=" + cpTradeSn + "}";
    }
}
