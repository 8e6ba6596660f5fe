/*
 * Carries one purchase from the game's order to the pay requests. Either constructor fills the
 * final fields. The OrderInfo constructor maps those fields across and then calls setGameOrder for
 * the rest, while a caller of the 15-argument constructor sets the rest with setGameOrder or
 * leaves it as "". orderId starts as null and is only filled by setOrderId, so hasOrderId tells
 * whether the SDK's order id has been set. toString joins the main fields into one line.
 */
package com.welnemex.sdk.core.data.info;

import android.text.TextUtils;

import com.welnemex.sdk.frame.info.OrderInfo;

/**
 * One purchase: the game's order (user, role, goods, the game's trade number), the store's product,
 * and the SDK's order id once the SDK server created the order.
 */
public class IabOrderInfo {
    private final String userId;
    private final String userLevel;
    private final String gameName;
    private final String roleId;
    private final String serverId;
    private final String serverName;
    private final String vipLevel;
    private final String roleLevel;
    private final String partyName;
    private final String extData;
    private final String notifyUrl;
    private final String productId;
    private final String productName;
    private final String money;
    private final String signature;
    /**
     * These six fields default to "", so their getters return "" when setGameOrder has not run.
     */
    private String roleName = "";
    private String moneyType = "";
    private String goodsId = "";
    private String goodsName = "";
    private String goodsDesc = "";
    private String cpTradeSn = "";
    /**
     * null until setOrderId runs. hasOrderId treats null and "" the same.
     */
    private String orderId;

    public IabOrderInfo(String userId, String userLevel, String appName, String roleId, String serverId,
                        String serverName, String vipLevel, String roleLevel, String partyName, String ext,
                        String notifyUrl, String productId, String productName, String price, String signature) {
        this.userId = userId;
        this.userLevel = userLevel;
        this.gameName = appName;
        this.roleId = roleId;
        this.serverId = serverId;
        this.serverName = serverName;
        this.vipLevel = vipLevel;
        this.roleLevel = roleLevel;
        this.partyName = partyName;
        this.extData = ext;
        this.notifyUrl = notifyUrl;
        this.productId = productId;
        this.productName = productName;
        // The price is stored as money, as the same string it was given.
        this.money = price;
        this.signature = signature;
    }

    public IabOrderInfo(OrderInfo orderInfo) {
        // roleLevel is passed as both userLevel and roleLevel. vipLevel, partyName, notifyUrl and
        // signature are set to "".
        this(orderInfo.userId, orderInfo.roleLevel, orderInfo.gameName, orderInfo.roleId, orderInfo.serverId,
                orderInfo.serverName, "", orderInfo.roleLevel, "", orderInfo.extData, "", orderInfo.productId,
                orderInfo.productName, orderInfo.money, "");
        // Runs after the constructor call because Java requires this(...) to come first. It fills
        // the fields that constructor cannot take.
        setGameOrder(orderInfo.roleName, orderInfo.moneyType, orderInfo.goodsId, orderInfo.goodsName,
                orderInfo.goodsDesc, orderInfo.cpTradeSn);
    }

    /**
     * The game's order fields that the 15-argument constructor has no place for.
     */
    public void setGameOrder(String roleName, String moneyType, String goodsId, String goodsName,
                             String goodsDesc, String cpTradeSn) {
        this.roleName = roleName;
        this.moneyType = moneyType;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.cpTradeSn = cpTradeSn;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean hasOrderId() {
        // Returns false for both null and "", so an order id cleared to "" counts as not set.
        return !TextUtils.isEmpty(orderId);
    }

    public String getUserId() {
        return userId;
    }

    public String getMoney() {
        return money;
    }

    public String getMoneyType() {
        return moneyType;
    }

    public String getGameName() {
        return gameName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getCpTradeSn() {
        return cpTradeSn;
    }

    public String getExtData() {
        return extData;
    }

    @Override
    public String toString() {
        // Money and money type are joined by a space, for example "money=0.99 USD". An unset order
        // id prints as "null".
        return "IabOrderInfo{orderId=" + orderId + ", productId=" + productId + ", productName=" + productName
                + ", money=" + money + " " + moneyType + ", userId=" + userId + ", server=" + serverId + "/" + serverName
                + ", role=" + roleId + "/" + roleName + "/" + roleLevel + ", goods=" + goodsId + "/" + goodsName
                + ", cpTradeSn=" + cpTradeSn + ", ext=" + extData + "}";
    }
}
