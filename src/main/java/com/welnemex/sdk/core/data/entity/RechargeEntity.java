/*
 * Builds the server requests and parses the responses for the payment flow: creating an order,
 * fetching a third-party or web pay URL, reporting a store purchase result and logging its
 * failures, querying order status and amount, and logging duplicate orders. Each request class
 * starts from its parent's buildRequestParams() and adds its own fields, and chooses its endpoint
 * in getRequestUrl. Product ids that start with "sub_" send the order, pay-result and log requests
 * to the subscription endpoints. Response classes read their fields from the data object in
 * parseDataJSON. A purchase result can be written to a local database row and rebuilt from it with
 * the same column names.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.black.tools.algorithm.Base64;
import com.black.tools.algorithm.Encryption;
import com.black.tools.data.ApkUtils;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.config.ConfigInitializer;
import com.welnemex.sdk.core.config.ApiEndpoints;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.GameConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parameter-name constants that the nested request and response classes share.
 */
public class RechargeEntity {
    private static final String _PAY_TYPE = "pay_type";
    private static final String _PAY_URL = "pay_url";
    public static final String _AMOUNT = "amount";
    public static final String _AMOUNT_TYPE = "amount_type";
    public static final String _PRODUCT_ID = "product_id";
    public static final String _THIRD_GOODS_ID = "third_goods_id";
    public static final String _THIRD_GOODS_NAME = "third_goods_name";
    public static final String _MONEY = "money";
    public static final String _MONEY_TYPE = "money_type";
    public static final String _GOODS_ID = "goods_id";
    public static final String _GOODS_NAME = "goods_name";
    public static final String _GOODS_DESC = "goods_desc";
    public static final String _CP_TRADE_SN = "cp_trade_sn";
    public static final String _TOKEN = "token";
    private static final String _ORDER = "order";

    /**
     * The web pay page hosts are kept Base64-encoded, and getPayUrl decodes _WEB_HOST at run time
     * before appending the request suffix.
     */
    public static final String _WEB_SANDBOX_HOST = "aHR0cHM6Ly9jZG4udW5sb2NrLmdhbWUvaHRtbC9zZGtwYXlfdGVzdC5odG1sPw==";
    public static final String _WEB_HOST = "aHR0cHM6Ly9jZG4udW5sb2NrLmdhbWUvaHRtbC9zZGtwYXkuaHRtbD8=";

    /**
     * Holds the parameter set shared by the order requests: every field of the IabOrderInfo plus
     * the current user token, added on top of the base parameters.
     */
    public static class PayBaseRequest extends BaseEntity.Request {
        private final IabOrderInfo iabOrderInfo;

        public PayBaseRequest(Context context, IabOrderInfo iabOrderInfo) {
            super(context);
            this.iabOrderInfo = iabOrderInfo;
        }

        @Override
        public String getRequestUrl() {
            // There is no endpoint of its own; both subclasses shown override this.
            return "";
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("user_id", iabOrderInfo.getUserId());
            requestParamsMap.put(_MONEY, iabOrderInfo.getMoney());
            requestParamsMap.put(_MONEY_TYPE, iabOrderInfo.getMoneyType());
            requestParamsMap.put("game_name", iabOrderInfo.getGameName());
            requestParamsMap.put("server_id", iabOrderInfo.getServerId());
            requestParamsMap.put("server_name", iabOrderInfo.getServerName());
            requestParamsMap.put("role_id", iabOrderInfo.getRoleId());
            requestParamsMap.put("role_name", iabOrderInfo.getRoleName());
            requestParamsMap.put("role_level", iabOrderInfo.getRoleLevel());
            requestParamsMap.put(_GOODS_ID, iabOrderInfo.getGoodsId());
            requestParamsMap.put(_GOODS_NAME, iabOrderInfo.getGoodsName());
            requestParamsMap.put(_GOODS_DESC, iabOrderInfo.getGoodsDesc());

            // The order's product id and name go under the third-goods keys, apart from the game's
            // own goods id and name.
            requestParamsMap.put(_THIRD_GOODS_ID, iabOrderInfo.getProductId());
            requestParamsMap.put(_THIRD_GOODS_NAME, iabOrderInfo.getProductName());
            requestParamsMap.put(_CP_TRADE_SN, iabOrderInfo.getCpTradeSn());
            requestParamsMap.put("ext_data", iabOrderInfo.getExtData());
            // The token comes from the SdkUserInfo singleton, not from the order, so it belongs to
            // whichever user is signed in when the parameters are built.
            requestParamsMap.put(_TOKEN, SdkUserInfo.getInstance().getUserToken());
            return requestParamsMap;
        }

        /**
         * Returns false for a null or empty user id.
         */
        public boolean isHaveUserId() {
            return !TextUtils.isEmpty(iabOrderInfo.getUserId());
        }
    }

    /**
     * Creates an order on the server, with the pay type set to ConfigInitializer.DEFAULT_PAY_TYPE
     * unless the three-argument constructor is given one.
     */
    public static class SubmitOrderRequest extends PayBaseRequest {
        String payType = ConfigInitializer.DEFAULT_PAY_TYPE;
        String productId;

        public SubmitOrderRequest(Context context, IabOrderInfo iabOrderInfo) {
            super(context, iabOrderInfo);
            // The product id is read once here and later used only to choose the endpoint.
            this.productId = iabOrderInfo.getProductId();
        }

        public SubmitOrderRequest(Context context, IabOrderInfo iabOrderInfo, String payType) {
            super(context, iabOrderInfo);
            this.productId = iabOrderInfo.getProductId();
            this.payType = payType;
        }

        @Override
        public String getRequestUrl() {
            // For example, "sub_monthly" goes to getSubmitSubOrderUrl() and "gem_100" goes to
            // getSubmitOrderUrl().
            if (productId.startsWith("sub_")) {
                return ApiEndpoints.getSubmitSubOrderUrl();
            } else {
                return ApiEndpoints.getSubmitOrderUrl();
            }
        }
        @Override
        public RequestParamsMap buildRequestParams() {

            RequestParamsMap requestParamsMap = super.buildRequestParams();
            // pay_type is added on top of all the shared order fields.
            requestParamsMap.put(_PAY_TYPE, payType);
            return requestParamsMap;
        }
    }

    /**
     * Asks the server for a third-party pay URL; the same parameters, turned into a query string,
     * also become the suffix of the web pay link.
     */
    public static class GetThirdUrlRequest extends PayBaseRequest {
        private final String _IS_INSTALL_GOPAY = "is_install_gopay";

        public GetThirdUrlRequest(Context context, IabOrderInfo iabOrderInfo) {
            super(context, iabOrderInfo);
        }

        @Override
        public String getRequestUrl() {
            return ApiEndpoints.getThirdPayUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            // Sends "1" or "0" depending on whether a particular payment app package is installed.
            requestParamsMap.put(_IS_INSTALL_GOPAY, isGopayInstalled(mCtx) + "");

            // Only this request Base64-encodes ext_data; a null value is replaced first so that
            // getBytes() is never called on null.
            String extData = requestParamsMap.get("ext_data");
            if (TextUtils.isEmpty(extData)) {
                extData = "";
            }
            requestParamsMap.put("ext_data", Base64.encode(extData.getBytes()));
            return requestParamsMap;
        }

        /**
         * Builds the parameters afresh on each call, so the suffix reflects the current token and
         * install flag at that moment.
         */
        public String getWebUrlSuffix() {
            return buildRequestParams().getSignAndURLEncodeStr();
        }

        // 1 is installed, 0 is uninstalled
        private int isGopayInstalled(Context context) {
            // A null context gives 0 instead of throwing.
            if (context != null && ApkUtils.isAvilible(context, "com.gojek.app")) {
                return 1;
            }
            return 0;
        }
    }
    /**
     * Holds the server pay URL, two feature flags and the locally built URL suffix that getPayUrl
     * appends.
     */
    public static class GetThirdUrlResponse extends BaseEntity.Response {
        private static final String _IS_OPEN_CHANNEL_PAY = "is_open_ugc";
        private static final String _IS_OPEN_UGC = "is_open_ugc";

        /**
         * These are the integer states the server sends; parseDataJSON turns 1 and 2 into the two
         * boolean flags.
         */
        public static final int _STATE_CLOSE = 0;
        public static final int _STATE_OPEN = 1;
        public static final int _STATE_OPEN_CHANNEL_PAY = 2;

        private String payUrl;
        private final String webUrlSuffix;
        private boolean isOpenUGC;
        private boolean isOpenChannelPay;


        public GetThirdUrlResponse(String response,String webUrlSuffix) {
            super(response);
            this.webUrlSuffix = webUrlSuffix;
        }

        public boolean getIsOpenChannelPay() {
            return isOpenChannelPay;
        }

        public boolean getIsOpenUGC() {
            return isOpenUGC;
        }

        /**
         * Always returns a link with webUrlSuffix appended. When the channel control is 1001 and
         * CheckUtil.checkLink rejects the server URL, the decoded _WEB_HOST is used in its place.
         * Under any other control value the server URL is used as received.
         */
        public String getPayUrl() {
            BlackLog.showLogD("payUrl = " + payUrl);
            if (GameConfig.getObtainChannelControl() == 1001) {
                if (!CheckUtil.checkLink(payUrl)) { //No usable link from the server, fall back to the built-in host
                    // If decoding or building the string throws, the catch falls back to the
                    // server URL, so the method still returns a link.
                    try {
                        return CheckUtil.checkLinkAndSpliceParameter(new String(Base64.decode(_WEB_HOST)), webUrlSuffix);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return CheckUtil.checkLinkAndSpliceParameter(payUrl,webUrlSuffix);
                    }
                } else {
                    return CheckUtil.checkLinkAndSpliceParameter(payUrl,webUrlSuffix);
                }
            } else {
                return CheckUtil.checkLinkAndSpliceParameter(payUrl,webUrlSuffix);
            }
        }

        @Override
        protected void parseDataJSON(JSONObject dataJson) {
            // A missing pay_url becomes an empty string rather than null.
            payUrl = dataJson.optString(_PAY_URL, "");
            // Both flags come from one integer state: 1 sets isOpenUGC, 2 sets isOpenChannelPay,
            // and any other value, including the default 0, leaves both false, so at most one of
            // them is true.
            isOpenUGC = dataJson.optInt(_IS_OPEN_UGC, _STATE_CLOSE) == _STATE_OPEN;
            isOpenChannelPay = dataJson.optInt(_IS_OPEN_UGC, _STATE_CLOSE) == _STATE_OPEN_CHANNEL_PAY;
        }
    }

    public static class SubmitOrderResponse extends BaseEntity.Response {

        private String order;

        public SubmitOrderResponse(String response) {
            super(response);
        }

        public String getOrder() {
            return order;
        }

        @Override
        protected void parseDataJSON(JSONObject dataJson) {
            // A missing order id becomes an empty string rather than null.
            order = dataJson.optString(_ORDER, "");
        }
    }

    /**
     * Reports a finished store purchase: the order id, the raw purchase JSON, its signature and an
     * MD5 of that signature. The product id is parsed from the JSON only to choose between the
     * regular and subscription endpoints.
     */
    public static class IabPayResultRequest extends BaseEntity.Request {

        private static final String _INAPP_PURCHASE_DATA = "inapp_purchase_data";
        private static final String _PURCHASE_SIGNATURE = "purchase_signature";
        /**
         * IAB_ORIGINAL_JSON and IAB_ORDER are column names that toContentValues and
         * buildPayResultFromCursor also use.
         */
        public static final String IAB_ORIGINAL_JSON = "original_json";
        public static final String IAB_SIGNATURE = "purchase_signature";
        public static final String IAB_ORDER = "order_id";

        private static final String _ORDER_PROOF_MD5 = "order_proof_md5";
        private final String sdkOrderId;
        String payType;
        String productId;

        private final String originalJson;
        private final String purchaseSignature;

        public IabPayResultRequest(Context context, String orderId, String originalJson,
                                   String purchaseSignature, String payType) {
            super(context);
            this.payType = payType;
            sdkOrderId = orderId;
            this.originalJson = originalJson;
            this.purchaseSignature = purchaseSignature;

            // With no purchase JSON, productId stays null and getRequestUrl picks the regular
            // endpoint.
            if (TextUtils.isEmpty(originalJson)) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(originalJson);
                // Each pay type names its product key differently: "sku", "productID", or
                // "productId" by default, and a missing key gives an empty string. payType must be
                // non-null here, because a switch on null throws.
                switch (payType) {
                    case "amazon":
                        productId = jsonObject.optString("sku", "");
                        break;
                    case "fbcloud":
                        productId = jsonObject.optString("productID", "");
                        break;
                    default:
                        productId = jsonObject.optString("productId", "");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put(_ORDER, sdkOrderId);
            requestParamsMap.put(_INAPP_PURCHASE_DATA, originalJson);
            requestParamsMap.put(_PAY_TYPE, payType);
            requestParamsMap.put(_PURCHASE_SIGNATURE, purchaseSignature);
            // user_id comes from the current session singleton, not from the stored purchase.
            requestParamsMap.put("user_id", SdkUserInfo.getInstance().getUserId());
            // order_proof_md5 is derived from the signature alone, using Encryption.encodeMD5.
            String proofMd5 = Encryption.encodeMD5(purchaseSignature);
            requestParamsMap.put(_ORDER_PROOF_MD5, proofMd5);
            BlackLog.showLogI("ORDER_PROOF_MD5 -> " + proofMd5);
            return requestParamsMap;
        }

        @Override
        public String getRequestUrl() {
            // The null/empty check comes before startsWith because productId can be null after a
            // failed or skipped parse.
            if (!TextUtils.isEmpty(productId) && productId.startsWith("sub_")) {
                return ApiEndpoints.getSubPayResultUrl();
            } else {
                return ApiEndpoints.getPayResultUrl();
            }
        }

        public String getOrderId() {
            return sdkOrderId;
        }

        public String getPayType() {
            return payType;
        }

        public String getProductId() {
            return productId;
        }

        public String getOriginalJson() {
            return originalJson;
        }

        /**
         * The keys must match the columns that buildPayResultFromCursor reads back; the pay type
         * is not stored.
         */
        public ContentValues toContentValues() {
            ContentValues contentValues = new ContentValues();
            contentValues.put(IAB_ORDER, sdkOrderId);
            contentValues.put(IAB_ORIGINAL_JSON, originalJson);
            // column name as stored in the local database
            contentValues.put("pruchase_signature", purchaseSignature);
            return contentValues;
        }

        public String getPurchaseSignature() {
            return purchaseSignature;
        }

        /**
         * Rebuilds a request from the row the cursor currently points at, without moving the
         * cursor. A missing column gives an empty string, while a null or exhausted cursor or any
         * read error gives null. The caller supplies payType because the row does not hold it.
         */
        public static IabPayResultRequest buildPayResultFromCursor(Context context, Cursor cursor, String payType) {
            if (cursor != null && !cursor.isAfterLast()) {
                try {
                    int orderIndex = cursor.getColumnIndex(IAB_ORDER);
                    String orderId = orderIndex >= 0 ? cursor.getString(orderIndex) : "";
                    int jsonIndex = cursor.getColumnIndex(IAB_ORIGINAL_JSON);
                    String originalJson = jsonIndex >= 0 ? cursor.getString(jsonIndex) : "";
                    int signatureIndex = cursor.getColumnIndex("pruchase_signature");
                    String signature = signatureIndex >= 0 ? cursor.getString(signatureIndex) : "";
                    return new IabPayResultRequest(context, orderId, originalJson, signature, payType);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * Queries an order's status; the three-argument constructor always targets a regular order,
     * and the flag selects the subscription endpoint.
     */
    public static class QueryOrderRequest extends BaseEntity.Request {
        private final boolean isSubOrder;
        private final String sdkOrder;
        private final String userId;


        public QueryOrderRequest(Context context, String userId, String orderId){
            this(context, userId, orderId, false);
        }

        public QueryOrderRequest(Context context, String userId, String orderId,boolean isSubOrder) {
            super(context);
            this.userId = userId;
            this.sdkOrder = orderId;
            this.isSubOrder = isSubOrder;
        }


        @Override
        public String getRequestUrl() {
            if(isSubOrder) {
                return ApiEndpoints.getQuerySubOrderUrl();
            } else {
                return ApiEndpoints.getQueryOrderUrl();
            }
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("user_id", userId);
            requestParamsMap.put(_ORDER, sdkOrder);
            return requestParamsMap;
        }
    }

    public static class IabGoogleOrderDuplicateLogRequest extends BaseEntity.Request {
        private static final String _SKU_ID = "sku_id";
        private static final String _DEVELOPER_PAYLOAD = "developer_payload";

        private final String skuId;
        private final String developerPayload;
        private final int errorState;
        private final String errorMsg;

        public IabGoogleOrderDuplicateLogRequest(final Context context, final String skuId,
                                                 final String developerPayload, final int errorState,
                                                 final String errorMsg) {
            super(context);
            this.skuId = skuId;
            this.developerPayload = developerPayload;
            this.errorState = errorState;
            this.errorMsg = errorMsg;
        }

        @Override
        public String getRequestUrl() {
            return ApiEndpoints.getGoogleOrderDuplicateLogUrl();

        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put(_SKU_ID, skuId);
            requestParamsMap.put(_DEVELOPER_PAYLOAD, developerPayload);
            // The integer state is sent as a decimal string, for example 3 becomes "3".
            requestParamsMap.put("state", errorState+"");
            requestParamsMap.put("message", errorMsg);
            return requestParamsMap;
        }
    }

    /**
     * Copies the fields of an existing pay-result request, so productId is parsed again from the
     * same JSON, and sends the full pay-result parameters plus state and message to a log
     * endpoint.
     */
    public static class IabResultLogRequest extends IabPayResultRequest {
        private final String errorState;
        private final String errorMsg;

        public IabResultLogRequest(Context context, IabPayResultRequest payResultRequest,
                                   final String errorState, final String errorMsg) {
            // Reading payResultRequest's private fields directly is allowed because both classes
            // are nested in RechargeEntity.
            super(context, payResultRequest.sdkOrderId, payResultRequest.originalJson, payResultRequest.purchaseSignature, payResultRequest.payType);
            this.errorState = errorState;
            this.errorMsg = errorMsg;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put("state", errorState);
            requestParamsMap.put("message", errorMsg);
            return requestParamsMap;
        }

        @Override
        public String getRequestUrl() {
            // productId here is the inherited field set by the parent constructor, so this follows
            // the same "sub_" routing as the pay-result request.
            if (!TextUtils.isEmpty(productId) && productId.startsWith("sub_")) {
                return ApiEndpoints.getSubPayResultLogUrl();
            } else {
                return ApiEndpoints.getPayResultLogUrl();
            }

        }
    }

    /**
     * Asks for the amount of one order, sending only its id on top of the base parameters.
     */
    public static class QueryOrderAmountRequest extends BaseEntity.Request {
        private final String sdkOrder;


        public QueryOrderAmountRequest(Context context, String orderId) {
            super(context);
            this.sdkOrder = orderId;
        }


        @Override
        public String getRequestUrl() {
            return ApiEndpoints.getQueryOrderAmountUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap requestParamsMap = super.buildRequestParams();
            requestParamsMap.put(_ORDER, sdkOrder);
            return requestParamsMap;
        }
    }

    public static class QueryOrderAmountResponse extends BaseEntity.Response {
        private String productId;
        private String amount;
        private String amountType;

        public QueryOrderAmountResponse(String response) {
            super(response);
        }

        public String getProductId() {
            return productId;
        }

        public String getAmount() {
            return amount;
        }

        public String getAmountType() {
            return amountType;
        }

        @Override
        protected void parseDataJSON(JSONObject dataJson) {
            // A null data object leaves all three fields null, while missing keys give empty
            // strings. The product id is read from the third-goods key, the same key
            // PayBaseRequest uses to send it.
            if (dataJson != null) {
                productId = dataJson.optString(_THIRD_GOODS_ID, "");
                amount = dataJson.optString(_AMOUNT, "");
                amountType = dataJson.optString(_AMOUNT_TYPE, "");
            }
        }
    }


}
