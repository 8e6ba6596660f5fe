package com.welnemex.sdk.core.data.entity;

import android.content.Context;

/**
 * Requests of the account centre: take-over bind, third-party link and unlink, import, register
 * and password recovery. The reply of each but the last is the account the player is then on, as
 * a login's (LoginEntity.LoginResponse).
 */
public class TakeOverEntity {
    /** The state of a refused take-over code or password. */
    public static final int STATE_INVALID_CREDENTIALS = 2002;
    /** The state of a third party that another account holds. */
    public static final int STATE_ALREADY_BOUND = 2003;

    /**
     * Take-over requests carry the logged-in user (empty when none), as UG coin requests do, and
     * their own name-value pairs.
     */
    public static class TakeOverRequest extends UGCoinEntity.UGCoinRequest {
        private final String[] pairs;

        public TakeOverRequest(Context context, String method, String... pairs) {
            super(context, method);
            this.pairs = pairs;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                params.put(pairs[i], pairs[i + 1]);
            }
            return params;
        }
    }

    /**
     * Sets the password that, with the user id as take-over code, takes the account over.
     */
    public static class BindRequest extends TakeOverRequest {
        public BindRequest(Context context, String password) {
            super(context, "takeover.bind", "password", password);
        }
    }

    /**
     * Links the third party (e.g. "google") whose sign-in gave the credential.
     */
    public static class ConnectRequest extends TakeOverRequest {
        public ConnectRequest(Context context, String thirdPartyType, String credential) {
            super(context, "takeover.connect", "type", thirdPartyType, "credential", credential);
        }
    }

    public static class DisconnectRequest extends TakeOverRequest {
        public DisconnectRequest(Context context, String thirdPartyType) {
            super(context, "takeover.disconnect", "type", thirdPartyType);
        }
    }

    /**
     * Type "account": the take-over code (uid) and password; a third party: its sign-in credential.
     */
    public static class ImportRequest extends TakeOverRequest {
        public ImportRequest(Context context, String thirdPartyType, String credential, String password) {
            super(context, "takeover.import", "type", thirdPartyType, "credential", credential, "password", password);
        }
    }

    public static class RegisterRequest extends TakeOverRequest {
        public RegisterRequest(Context context, String account, String password, String mail) {
            super(context, "takeover.register", "account", account, "password", password, "email", mail);
        }
    }

    /**
     * A new password for the take-over code, allowed when the mail is the one the account bound.
     */
    public static class RetrievePwdRequest extends TakeOverRequest {
        public RetrievePwdRequest(Context context, String uid, String mail, String password) {
            super(context, "takeover.retrievePwd", "uid", uid, "email", mail, "password", password);
        }
    }
}
