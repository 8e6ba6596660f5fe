/*
 * Builds the requests for the SDK host's ugcoin methods. UGCoinRequest reuses the user id and
 * token from the log request, but sends to the SDK host with the method name in the query. Each
 * subclass adds its own fields on top of those, and getWebUrlSuffix signs the same parameters for
 * the coin web pages. ConsumeRequest is built on the recharge pay request instead, so it carries
 * the order's fields. CoinInfoResponse parses the replies to both info and consume.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

/**
 * Requests of the UG coin server: the e-mail code, the second password, coin pay and coin info.
 */
public class UGCoinEntity {

    /**
     * UG coin requests carry the logged-in user.
     */
    public static class UGCoinRequest extends ReportLogEntity.LogRequest {
        /**
         * The server method: for example, "ugcoin.info" gives the SDK host followed by
         * "?method=ugcoin.info".
         */
        private final String method;

        public UGCoinRequest(Context context, String method) {
            super(context);
            this.method = method;
        }

        @Override
        public String getRequestUrl() {
            // Replaces the init-log URL inherited from LogRequest. The parameters are still the
            // user ones from LogRequest, plus the subclass's own.
            return IConfig.getSdkHost() + "?method=" + method;
        }

        /**
         * The user's signed parameters as a query string, for the UG coin web pages.
         */
        public String getWebUrlSuffix() {
            // Builds the parameters afresh on each call, including any the subclass adds, so the
            // suffix carries the user logged in at that moment.
            return buildRequestParams().getSignAndURLEncodeStr();
        }
    }

    public static class SendMailCodeRequest extends UGCoinRequest {
        private final String mail;

        public SendMailCodeRequest(Context context, String mail) {
            // The mail address is sent under email, the same key CheckMailCodeRequest uses.
            super(context, "ugcoin.sendMailCode");
            this.mail = mail;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("email", mail);
            return params;
        }
    }

    public static class CheckMailCodeRequest extends UGCoinRequest {
        private final String email;
        private final String vercode;

        public CheckMailCodeRequest(Context context, String email, String vercode) {
            super(context, "ugcoin.checkMailCode");
            this.email = email;
            this.vercode = vercode;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("email", email);
            // The code that the user typed is checked against the one sent to the same address.
            params.put("vercode", vercode);
            return params;
        }
    }

    /**
     * Parses no data fields of its own; it only wraps the base response.
     */
    public static class CheckMailCodeResponse extends BaseEntity.Response {
        public CheckMailCodeResponse(String rawJSON) {
            super(rawJSON);
        }
    }

    public static class SetTwoPwdRequest extends UGCoinRequest {
        private final String pwd;

        public SetTwoPwdRequest(Context context, String pwd) {
            super(context, "ugcoin.setTwoPwd");
            this.pwd = pwd;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // Uses the key two_pwd, which ConsumeRequest also uses when paying.
            params.put("two_pwd", pwd);
            return params;
        }
    }

    /**
     * The user's balance and whether the second password is set; with an order, also the order's
     * price in coins as the server counts it.
     */
    public static class CoinInfoRequest extends UGCoinRequest {
        private final IabOrderInfo order;

        public CoinInfoRequest(Context context, IabOrderInfo order) {
            super(context, "ugcoin.info");
            this.order = order;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // With a null order, only the user fields are sent. With an order, the product id,
            // money and money type are added under RechargeEntity's keys, so the reply's price is
            // for that order.
            if (order != null) {
                params.put(RechargeEntity._THIRD_GOODS_ID, order.getProductId());
                params.put(RechargeEntity._MONEY, order.getMoney());
                params.put(RechargeEntity._MONEY_TYPE, order.getMoneyType());
            }
            return params;
        }
    }

    /**
     * The reply of ugcoin.info and of ugcoin.consume (the user's coin state after paying).
     */
    public static class CoinInfoResponse extends BaseEntity.Response {
        private int balance;
        private boolean isSetTwoPwd;
        private int price;
        private String order;

        public CoinInfoResponse(String rawJSON) {
            super(rawJSON);
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            balance = dataJSON.optInt("balance", 0);
            // Only a value of 1 counts as set. A missing field reads as 0, which means not set.
            isSetTwoPwd = dataJSON.optInt("is_set_two_pwd", 0) == 1;
            // A missing field reads as 0, as it does for balance.
            price = dataJSON.optInt("price", 0);
            // An absent order reads as "" rather than null.
            order = dataJSON.optString("order", "");
        }

        public int getBalance() {
            return balance;
        }

        public boolean isSetTwoPwd() {
            return isSetTwoPwd;
        }

        public int getPrice() {
            return price;
        }

        public String getOrder() {
            return order;
        }
    }

    /**
     * Pays the order with coins: the order's fields and the second password.
     */
    public static class ConsumeRequest extends RechargeEntity.PayBaseRequest {
        private final String twoPwd;

        public ConsumeRequest(Context context, IabOrderInfo order, String twoPwd) {
            // The order's fields come from the parent pay request. Only the second password is
            // added here.
            super(context, order);
            this.twoPwd = twoPwd;
        }

        @Override
        public String getRequestUrl() {
            // Overrides the parent pay request's URL, so the same order fields are sent to
            // ugcoin.consume.
            return IConfig.getSdkHost() + "?method=ugcoin.consume";
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("two_pwd", twoPwd);
            return params;
        }
    }
}
