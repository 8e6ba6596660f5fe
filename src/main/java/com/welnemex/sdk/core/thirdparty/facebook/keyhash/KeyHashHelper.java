/*
 * Computes the app's signing key hash for Facebook: for each signature in the package info it
 * takes a SHA-1 digest of the signature bytes, Base64-encodes it and logs it.
 */
package com.welnemex.sdk.core.thirdparty.facebook.keyhash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.black.tools.log.BlackLog;

import java.security.MessageDigest;

/**
 * 计算应用签名的 KeyHash（SHA 摘要的 Base64 编码），出错时返回异常信息。
 */
public class KeyHashHelper {
    public static String getKeyHash(Context context) {
        try {
            if (context == null) return null;
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info == null) return null;
            String keyHashes = "";
            // Each pass overwrites keyHashes, so with several signatures only the last one's hash
            // is returned, and with none the empty string comes back.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHashes = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                BlackLog.showLogI("KeyHashes = " + keyHashes);
            }
            return keyHashes;
        } catch (Exception e) {
            e.printStackTrace();
            // The caller gets the exception message in place of a hash, so a non-null result does
            // not prove success; a null context or package info gives null.
            return e.getLocalizedMessage();
        }
    }
}
