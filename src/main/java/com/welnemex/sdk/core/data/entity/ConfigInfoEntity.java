/*
 * Defines the request and response pairs for four configuration calls: login-type switches, event
 * tokens, translation API details and exit-screen resources. Each Request only overrides
 * getRequestUrl with an ApiEndpoints address and inherits everything else from BaseEntity.Request.
 * Each Response overrides parseDataJSON to copy keys from the data object into private fields, and
 * plain getters expose those fields. Until parseDataJSON has run, the getters return Java
 * defaults: false for the flags and null for the strings. ExitResourcesResponse also writes the
 * jump link into the static ConfigInitializer.exitJumpLink, so parsing it changes state that any
 * other code can read.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.config.ApiEndpoints;
import com.welnemex.sdk.core.config.ConfigInitializer;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

/**
 * Serves only as a namespace for the nested request and response classes and has no members of its
 * own.
 */
public class ConfigInfoEntity {

  /**
   * Asks for the login-type switches; its only customisation is the URL taken from
   * ApiEndpoints.getLoginTypeUrl.
   */
  public static class LoginTypeRequest extends BaseEntity.Request {

    public LoginTypeRequest(Context context) {
      super(context);
    }

    @Override
    public String getRequestUrl() {
      return ApiEndpoints.getLoginTypeUrl();
    }
  }

  /**
   * Holds two independent groups of switches, the native login group from login_type_data and the
   * web login group from login_web_data, each with its own presence flag.
   */
  public static class LoginTypeResponse extends BaseEntity.Response {

    private static final String _LOGIN_TYPE_DATA = "login_type_data";
    private static final String _LOGIN_WEB_DATA = "login_web_data";

    /**
     * Lets callers tell a missing login_type_data node from a node whose switches are all off,
     * because the open flags below are false in both cases.
     */
    private boolean mExistLoginTypeJson;
    private boolean mOpenFacebook;
    private boolean mOpenGoogle;
    private boolean mOpenTwitter;
    private boolean mOpenNaver;
    private boolean mOpenGuest;
    private boolean mOpenWechat;
    private boolean mOpenAmazon;

    /**
     * The web group has no guest switch, because the web parse block below never reads a "guest"
     * key.
     */
    private boolean mExistLoginWebJson;
    private boolean mOpenFacebookWeb;
    private boolean mOpenGoogleWeb;
    private boolean mOpenTwitterWeb;
    private boolean mOpenNaverWeb;
    private boolean mOpenWechatWeb;
    private boolean mOpenAmazonWeb;

    public LoginTypeResponse(String rawJSON) {
      super(rawJSON);
    }

    /**
     * 是否存在login_type_data节点
     */
    public boolean existLoginTypeJson() {
      return mExistLoginTypeJson;
    }

    /**
     * 是否存在login_web_data节点
     */
    public boolean existLoginWebJson() {
      return mExistLoginWebJson;
    }

    public boolean isOpenAmazon() {
      return mOpenAmazon;
    }

    public boolean isOpenAmazonWeb() {
      return mOpenAmazonWeb;
    }

    public boolean isOpenFacebook() {
      return mOpenFacebook;
    }

    public boolean isOpenFacebookWeb() {
      return mOpenFacebookWeb;
    }

    public boolean isOpenGoogle() {
      return mOpenGoogle;
    }

    public boolean isOpenGoogleWeb() {
      return mOpenGoogleWeb;
    }

    public boolean isOpenGuest() {
      return mOpenGuest;
    }

    public boolean isOpenNaver() {
      return mOpenNaver;
    }

    public boolean isOpenNaverWeb() {
      return mOpenNaverWeb;
    }

    public boolean isOpenTwitter() {
      return mOpenTwitter;
    }

    public boolean isOpenTwitterWeb() {
      return mOpenTwitterWeb;
    }

    public boolean isOpenWechat() {
      return mOpenWechat;
    }

    public boolean isOpenWechatWeb() {
      return mOpenWechatWeb;
    }

    @Override
    protected void parseDataJSON(JSONObject dataJSON) {
      // Each node is parsed inside its own try block, so an exception while reading
      // login_type_data still lets login_web_data be parsed. For example, a null dataJSON makes
      // both blocks throw, and both exceptions are caught and printed, which leaves every flag
      // false.
      try {
        JSONObject loginTypeJSON = dataJSON.optJSONObject(_LOGIN_TYPE_DATA);
        // When the node is absent, the seven open flags are not assigned, so they keep their field
        // default of false.
        if (loginTypeJSON != null) {
          mExistLoginTypeJson = true;
          // Any positive integer turns a login type on, while 0, a negative value or a missing key
          // turns it off. For example, {"facebook":2,"google":-1} gives mOpenFacebook true and
          // mOpenGoogle false. Under org.json rules, a numeric string such as "1" is also coerced
          // and counts as on.
          mOpenFacebook = loginTypeJSON.optInt("facebook", 0) > 0;
          mOpenGoogle = loginTypeJSON.optInt("google", 0) > 0;
          mOpenTwitter = loginTypeJSON.optInt("twitter", 0) > 0;
          mOpenNaver = loginTypeJSON.optInt("naver", 0) > 0;
          mOpenGuest = loginTypeJSON.optInt("guest", 0) > 0;
          mOpenWechat = loginTypeJSON.optInt("wechat", 0) > 0;
          mOpenAmazon = loginTypeJSON.optInt("amazon", 0) > 0;
        } else {
          mExistLoginTypeJson = false;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        JSONObject loginWebJSON = dataJSON.optJSONObject(_LOGIN_WEB_DATA);
        // Follows the same pattern as the native block: presence sets mExistLoginWebJson, and each
        // key counts as on only when it holds a value greater than 0.
        if (loginWebJSON != null) {
          mExistLoginWebJson = true;
          mOpenFacebookWeb = loginWebJSON.optInt("facebook", 0) > 0;
          mOpenGoogleWeb = loginWebJSON.optInt("google", 0) > 0;
          mOpenTwitterWeb = loginWebJSON.optInt("twitter", 0) > 0;
          mOpenNaverWeb = loginWebJSON.optInt("naver", 0) > 0;
          mOpenWechatWeb = loginWebJSON.optInt("wechat", 0) > 0;
          mOpenAmazonWeb = loginWebJSON.optInt("amazon", 0) > 0;
        } else {
          mExistLoginWebJson = false;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Asks for the event-token table; only the URL from ApiEndpoints.getAdjustEventTokenUrl is
   * specific to this request.
   */
  public static class AdjustEventTokenRequest extends BaseEntity.Request {

    public AdjustEventTokenRequest(Context context) {
      super(context);
    }

    @Override
    public String getRequestUrl() {
      return ApiEndpoints.getAdjustEventTokenUrl();
    }
  }

  /**
   * Maps eleven named in-game events to the token strings the server sends for them. The key
   * constants are the exact JSON key names, and each key fills one field. Only
   * _NUMBEROFSUCCESSFULPAYMENT is public, so it is the only key name that code outside this class
   * can refer to.
   */
  public static class AdjustEventTokenResponse extends BaseEntity.Response {
    /**
     * 注册游戏账号
     */
    private static final String _REGISTERGAMEACCOUNT = "RegisterGameAccount";
    /**
     * 完成新人任务的时候
     */
    private static final String _COMPLETENEWBIETASK = "CompleteNewbieTask";
    /**
     * 激活后历次７天以上登入游戏的时候
     */
    private static final String _LOGINAFTER7DAYSFROMACTIVATION = "LoginAfter7DaysFromActivation";
    /**
     * 激活后５天内２次以上登入游戏的时候
     */
    private static final String _LOGINTWICEWITHIN5DAYSFROMACTIVATION = "LoginTwiceWithin5DaysFromActivation";
    /**
     * 本日登入游戏次数５次以上的时候
     */
    private static final String _FIVELOGINSINDAY = "FiveLoginsInDay";
    /**
     * 本日在线时间合计９０分以上的时候
     */
    private static final String _ONLINEOVER90MINUTESINDAY = "OnlineOver90MinutesInDay";
    /**
     * 充值完成时（每次）
     */
    public static final String _NUMBEROFSUCCESSFULPAYMENT = "NumberOfSuccessfulPayment";
    /**
     * 全部完成日常任务的时候
     */
    private static final String _COMPLETEALLDAILYTASK = "CompleteAllDailyTask";
    /**
     * 加入游戏联盟的时候
     */
    private static final String _JOINGAMEGUILD = "JoinGameGuild";
    /**
     * 充值累计完成３次以上的账户
     */
    private static final String _ACCUMULATEDTHREETIMESSUCCESSFULPAYMENT = "AccumulatedThreeTimesSuccessfulPayment";
    /**
     * 充值累计完成１０次以上的账户
     */
    private static final String _ACCUMULATEDTENTIMESSUCCESSFULPAYMENT = "AccumulatedTenTimesSuccessfulPayment";

    private String mRegisterGameAccountEventToken;
    private String mCompleteNewbieTaskEventToken;
    private String mLoginAfter7DaysFromActivationEventToken;
    private String mLoginTwiceWithin5DaysFromActivationEventToken;
    private String mFiveLoginsInDayEventToken;
    private String mOnlineOver90MinutesInDayEventToken;
    private String mNumberOfSuccessfulPaymentEventToken;
    private String mCompleteAllDailyTaskEventToken;
    private String mJoinGameGuildEventToken;
    private String mAccumulatedThreeTimesSuccessfulPaymentEventToken;
    private String mAccumulatedTenTimesSuccessfulPaymentEventToken;

    public AdjustEventTokenResponse(String rawJSON) {
      super(rawJSON);
    }

    public String getAccumulatedTenTimesSuccessfulPaymentEventToken() {
      return mAccumulatedTenTimesSuccessfulPaymentEventToken;
    }

    public String getAccumulatedThreeTimesSuccessfulPaymentEventToken() {
      return mAccumulatedThreeTimesSuccessfulPaymentEventToken;
    }

    public String getCompleteAllDailyTaskEventToken() {
      return mCompleteAllDailyTaskEventToken;
    }

    public String getCompleteNewbieTaskEventToken() {
      return mCompleteNewbieTaskEventToken;
    }

    public String getFiveLoginsInDayEventToken() {
      return mFiveLoginsInDayEventToken;
    }

    public String getJoinGameGuildEventToken() {
      return mJoinGameGuildEventToken;
    }

    public String getLoginAfter7DaysFromActivationEventToken() {
      return mLoginAfter7DaysFromActivationEventToken;
    }

    public String getLoginTwiceWithin5DaysFromActivationEventToken() {
      return mLoginTwiceWithin5DaysFromActivationEventToken;
    }

    public String getNumberOfSuccessfulPaymentEventToken() {
      return mNumberOfSuccessfulPaymentEventToken;
    }

    public String getOnlineOver90MinutesInDayEventToken() {
      return mOnlineOver90MinutesInDayEventToken;
    }

    public String getRegisterGameAccountEventToken() {
      return mRegisterGameAccountEventToken;
    }

    @Override
    protected void parseDataJSON(JSONObject dataJSON) {
      // A missing key falls back to "" rather than null. After parsing, callers should therefore
      // test for an empty token instead of null before they use one.
      mRegisterGameAccountEventToken = dataJSON.optString(_REGISTERGAMEACCOUNT, "");
      mCompleteNewbieTaskEventToken = dataJSON.optString(_COMPLETENEWBIETASK, "");
      mLoginAfter7DaysFromActivationEventToken = dataJSON.optString(_LOGINAFTER7DAYSFROMACTIVATION, "");
      mLoginTwiceWithin5DaysFromActivationEventToken = dataJSON.optString(_LOGINTWICEWITHIN5DAYSFROMACTIVATION, "");
      mFiveLoginsInDayEventToken = dataJSON.optString(_FIVELOGINSINDAY, "");
      mOnlineOver90MinutesInDayEventToken = dataJSON.optString(_ONLINEOVER90MINUTESINDAY, "");
      mNumberOfSuccessfulPaymentEventToken = dataJSON.optString(_NUMBEROFSUCCESSFULPAYMENT, "");
      mCompleteAllDailyTaskEventToken = dataJSON.optString(_COMPLETEALLDAILYTASK, "");
      mJoinGameGuildEventToken = dataJSON.optString(_JOINGAMEGUILD, "");
      mAccumulatedThreeTimesSuccessfulPaymentEventToken = dataJSON.optString(_ACCUMULATEDTHREETIMESSUCCESSFULPAYMENT, "");
      mAccumulatedTenTimesSuccessfulPaymentEventToken = dataJSON.optString(_ACCUMULATEDTENTIMESSUCCESSFULPAYMENT, "");
    }
  }

  /**
   * Asks for the translation service settings from ApiEndpoints.getTranslateApiInfoUrl.
   */
  public static class TranslateApiInfoRequest extends BaseEntity.Request {

    public TranslateApiInfoRequest(Context context) {
      super(context);
    }

    @Override
    public String getRequestUrl() {
      return ApiEndpoints.getTranslateApiInfoUrl();
    }
  }

  /**
   * Carries the translation endpoint and its key. The getters are named differently from the JSON
   * keys: getApiUrl returns translate_api_url and getSubscriptionKey returns subscription_key.
   */
  public static class TranslateApiInfoResponse extends BaseEntity.Response {

    private String mUrl;
    private String mKey;

    public TranslateApiInfoResponse(String rawJSON) {
      super(rawJSON);
    }

    public String getApiUrl() {
      return mUrl;
    }

    public String getSubscriptionKey() {
      return mKey;
    }

    @Override
    protected void parseDataJSON(JSONObject dataJSON) {
      // Each missing key becomes "", so an empty getApiUrl result means the server sent no
      // endpoint.
      mUrl = dataJSON.optString("translate_api_url", "");
      mKey = dataJSON.optString("subscription_key", "");
    }
  }

  /**
   * Asks for the exit-screen resources from ApiEndpoints.getExitResourcesUrl.
   */
  public static class ExitResourcesRequest extends BaseEntity.Request {

    public ExitResourcesRequest(Context context) {
      super(context);
    }

    @Override
    public String getRequestUrl() {
      return ApiEndpoints.getExitResourcesUrl();
    }
  }

  /**
   * Keeps only the type and the image URL on the instance. The jump link is not stored on the
   * response and has no getter; it is reachable only through ConfigInitializer.exitJumpLink.
   */
  public static class ExitResourcesResponse extends BaseEntity.Response {

    private final String _JUMP_LINK = "jump_link";
    private final String _IMAGE_URL = "image_url";

    private String mImageUrl;
    private String mType;

    public ExitResourcesResponse(String rawJSON) {
      super(rawJSON);
    }

    public String getImageUrl() {
      return mImageUrl;
    }

    public String getType() {
      return mType;
    }

    @Override
    protected void parseDataJSON(JSONObject dataJSON) {
      // 跳转链接保存在全局配置中
      ConfigInitializer.exitJumpLink = dataJSON.optString(_JUMP_LINK, "");
      // The type defaults to "" when absent. This class does not interpret it and only hands it
      // back through getType.
      mType = dataJSON.optString("type", "");
      mImageUrl = dataJSON.optString(_IMAGE_URL, "");
    }
  }
}
