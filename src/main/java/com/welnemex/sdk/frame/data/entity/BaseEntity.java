/*
 * Groups the two halves of a call to the SDK server. A Request subclass supplies its URL and
 * extends buildRequestParams. RequestParamsMap keeps parameters in insertion order, signs them
 * with the app key in name order, and produces the query string that NetworkUtil posts. A Response
 * subclass takes the reply text and overrides parseDataJSON to read its data object after state
 * and message are set.
 */
package com.welnemex.sdk.frame.data.entity;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.black.tools.algorithm.Encryption;
import com.black.tools.data.DeviceUtils;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.info.AppPackageInfo;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The envelope of every SDK server call: a request's base parameters and signature, and the
 * response's {"state":..,"message":..,"data":..}.
 */
public class BaseEntity {

    public abstract static class Request {
        protected Context mCtx;

        public Request(Context context) {
            this.mCtx = context;
            // A request may come before the game's Activity started the SDK (a push service).
            if (context != null && TextUtils.isEmpty(IConfig.getSdkHost())) {
                AppPackageInfo.init(context);
            }
        }

        public abstract String getRequestUrl();

        /**
         * The parameters every request carries; subclasses add theirs on top.
         */
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = new RequestParamsMap();
            params.put("app_id", IConfig.getAppId());
            // Without a context, uuid and package_name are sent empty and version_code as "0".
            params.put("uuid", mCtx == null ? "" : SharedPreferencesControl.getString(mCtx, "Sdk_Real_Uuid", ""));
            params.put("package_name", mCtx == null ? "" : mCtx.getPackageName());
            params.put("version_code", mCtx == null ? "0" : DeviceUtils.getVersionCode(mCtx) + "");
            params.put("os", "android");
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("device", Build.MODEL);
            // Integer division drops the milliseconds, giving whole Unix seconds: 1000999 ms
            // becomes "1000".
            params.put("time", System.currentTimeMillis() / 1000 + "");
            return params;
        }

        public static class RequestParamsMap extends LinkedHashMap<String, String> {

            /**
             * The MD5 of the parameters sorted by name as "k=v&..." followed by the app key.
             */
            public String getSign() {
                StringBuilder sb = new StringBuilder();
                // TreeMap orders keys by String.compareTo, so insertion order doesn't change the
                // sign, and an existing "sign" entry is skipped. With app_id=7 and os=android, the
                // hashed text is "app_id=7&os=android&" followed by the app key.
                for (Map.Entry<String, String> entry : new TreeMap<>(this).entrySet()) {
                    if (!"sign".equals(entry.getKey())) {
                        sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
                    }
                }
                sb.append(IConfig.getAppKey());
                return Encryption.encodeMD5(sb.toString());
            }

            /**
             * The parameters and their sign as a URL-encoded query string.
             */
            public String getSignAndURLEncodeStr() {
                // The sign comes from the raw values, before URL encoding.
                String sign = getSign();
                StringBuilder sb = new StringBuilder();
                try {
                    for (Map.Entry<String, String> entry : entrySet()) {
                        sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8")).append('&');
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                // sign goes last, unencoded, after the trailing & the loop leaves.
                return sb.append("sign=").append(sign).toString();
            }
        }
    }

    public static class Response {
        private int state;
        private String message = "";
        private final String rawResponse;

        /**
         * A null, empty or unreadable reply leaves state 0; parseDataJSON always gets an object.
         */
        public Response(String rawJSON) {
            rawResponse = rawJSON;
            // No reply leaves state 0 and message "", and parseDataJSON is not called.
            if (TextUtils.isEmpty(rawJSON)) {
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(rawJSON);
            } catch (Exception e) {
                // Text that isn't JSON keeps state 0 and sets this message; parseDataJSON is not
                // called.
                message = "unreadable response";
                return;
            }
            // A missing state reads as 0, so such a reply counts as failed.
            state = json.optInt("state", 0);
            message = json.optString("message", "");
            JSONObject data = json.optJSONObject("data");
            parseDataJSON(data == null ? new JSONObject() : data);
        }

        protected void parseDataJSON(JSONObject dataJSON) {
        }

        public boolean isSuccess() {
            // Only state 1 counts as success; any other value, 0 included, makes getError return
            // an ErrorInfo.
            return state == 1;
        }

        public int getState() {
            return state;
        }

        public String getErrorMsg() {
            return message;
        }

        public ErrorInfo getError() {
            return isSuccess() ? null : new ErrorInfo(state, message);
        }

        public String getRawResponse() {
            return rawResponse;
        }
    }
}
