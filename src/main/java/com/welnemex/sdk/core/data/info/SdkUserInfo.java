/*
 * Holds the signed-in user's session data as one shared object: identity, authorization token,
 * binding details, temporary verification and password-change tokens, coin balance and a
 * payment-password flag. Setters store values as given, with no empty checks, except setUserType,
 * which also derives a display name from the numeric type. clearUserInfo puts every field back to
 * its initial value, and hasBindEitherWay reports whether a phone number or email is bound.
 */
package com.welnemex.sdk.core.data.info;

import android.text.TextUtils;

import com.black.tools.log.BlackLog;

public class SdkUserInfo {
    //用户ID
    private String mUserId = "";
    //用户授权Token
    private String mUserToken;
    //用户类型
    private int mUserType = 0;
    //用户类型名称
    private String mUserTypeName = "";
    //用户开放标识
    private String mOpenSign = "";
    //用户昵称
    private String mNickName = "";
    //绑定手机号
    private String mBindPhone = "";
    //绑定的UID
    private String mBindUid = "";
    //绑定邮箱
    private String mBindMail = "";
    //绑定账号的礼品卡号码
    private String mBindGiftCert = "";
    //验证码校验后获得的Token
    private String mVerificationCodeToken = "";
    //修改密码用的Token
    private String mChangePwdToken = "";
    //叮壳余额
    private int mUGCoinBalance = 0;
    //叮壳支付密码是否已经设置 true-已经设置,false-未设置
    private boolean mUGCoinIsSetTwoPwd = false;

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static SdkUserInfo instance;

    private SdkUserInfo() {
    }

    /**
     * Builds the object on the first call only; each later call returns the same instance.
     */
    public static SdkUserInfo getInstance() {
        if (instance == null) {
            instance = new SdkUserInfo();
        }
        return instance;
    }

    /**
     * Matches the field initializers: the token goes back to null while the other strings become
     * empty, so getUserToken returns null after this rather than an empty string.
     */
    public void clearUserInfo() {
        mUserId = "";
        mUserToken = null;
        mUserType = 0;
        mUserTypeName = "";
        mOpenSign = "";
        mNickName = "";
        mBindPhone = "";
        mBindUid = "";
        mBindMail = "";
        mBindGiftCert = "";
        mVerificationCodeToken = "";
        mChangePwdToken = "";
        mUGCoinBalance = 0;
        mUGCoinIsSetTwoPwd = false;
        BlackLog.showLogI("clearUserInfo success!");
    }

    public String getBindGiftCert() {
        return mBindGiftCert;
    }

    public String getBindMail() {
        return mBindMail;
    }

    public String getBindPhone() {
        return mBindPhone;
    }

    public String getBindUid() {
        return mBindUid;
    }

    public String getChangePwdToken() {
        return mChangePwdToken;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getOpenSign() {
        return mOpenSign;
    }

    public int getUGCoinBalance() {
        return mUGCoinBalance;
    }

    public boolean getUGCoinIsSetTwoPwd() {
        return mUGCoinIsSetTwoPwd;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserToken() {
        return mUserToken;
    }

    public int getUserType() {
        return mUserType;
    }

    public String getUserTypeName() {
        return mUserTypeName;
    }

    public String getVerificationCodeToken() {
        return mVerificationCodeToken;
    }

    /**
     * True when the phone number or the email is non-null and non-empty; the bound UID and gift
     * card are not considered. Example: an empty phone number with an email set returns true.
     */
    public boolean hasBindEitherWay() {
        boolean hasBindWay = false;
        if (!TextUtils.isEmpty(mBindPhone)) {
            hasBindWay = true;
        }
        if (!TextUtils.isEmpty(mBindMail)) {
            hasBindWay = true;
        }
        return hasBindWay;
    }

    /**
     * Subtracting 32 turns an ASCII lowercase letter into its uppercase form, for example g (103)
     * becomes G (71); any first character outside a to z, including non-ASCII letters, is left as
     * it is. Null or empty input returns Error before chars[0] is read.
     */
    private String capitalizeFirstLetter(String str) {
        if (TextUtils.isEmpty(str)) {
            return "Error";
        }
        char[] chars = str.toCharArray();
        if (chars[0] >= 'a' && chars[0] <= 'z') {
            chars[0] = (char) (chars[0] - 32);
        }
        return new String(chars);
    }

    /**
     * These setters store the argument directly, null or empty included, so unlike GameRoleInfo an
     * empty value does overwrite the current one.
     */
    public void setBindGiftCert(String bindGiftCert) {
        this.mBindGiftCert = bindGiftCert;
    }

    public void setBindMail(String bindMail) {
        this.mBindMail = bindMail;
    }

    public void setBindPhone(String bindPhone) {
        this.mBindPhone = bindPhone;
    }

    public void setBindUid(String bindUid) {
        this.mBindUid = bindUid;
    }

    public void setChangePwdToken(String changePwdToken) {
        this.mChangePwdToken = changePwdToken;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public void setOpenSign(String openSign) {
        this.mOpenSign = openSign;
    }

    public void setUGCoinBalance(int uGCoinBalance) {
        this.mUGCoinBalance = uGCoinBalance;
    }

    public void setUGCoinIsSetTwoPwd(boolean UGCoinIsSetTwoPwd) {
        this.mUGCoinIsSetTwoPwd = UGCoinIsSetTwoPwd;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public void setUserToken(String userToken) {
        this.mUserToken = userToken;
    }

    /**
     * Besides clearUserInfo, this is the only place the type name changes, so setting the type
     * here keeps the name and the code in step.
     */
    public void setUserType(int userType) {
        this.mUserType = userType;
        updateUserTypeName(userType);
    }

    public void setVerificationCodeToken(String verificationCodeToken) {
        this.mVerificationCodeToken = verificationCodeToken;
    }

    /**
     * Codes 1 to 5, 7 and 9 map to names; 0, 6, 8 and any other value give Unknown. Example:
     * setUserType(3) stores Google after capitalizeFirstLetter raises the first letter.
     */
    private void updateUserTypeName(int userType) {
        switch (userType) {
            case 1:
                mUserTypeName = capitalizeFirstLetter("account");
                break;
            case 2:
                mUserTypeName = capitalizeFirstLetter("facebook");
                break;
            case 3:
                mUserTypeName = capitalizeFirstLetter("google");
                break;
            case 4:
                mUserTypeName = capitalizeFirstLetter("guest");
                break;
            case 5:
                mUserTypeName = capitalizeFirstLetter("twitter");
                break;
            case 7:
                mUserTypeName = capitalizeFirstLetter("amazon");
                break;
            case 9:
                mUserTypeName = capitalizeFirstLetter("naver");
                break;
            default:
                mUserTypeName = "Unknown";
                break;
        }
    }
}
