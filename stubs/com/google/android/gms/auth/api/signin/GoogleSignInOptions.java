// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, false, true);

    private final String serverClientId;
    private final boolean profile;
    private final boolean email;
    private final boolean id;

    private GoogleSignInOptions(String serverClientId, boolean profile, boolean email, boolean id) {
        this.serverClientId = serverClientId;
        this.profile = profile;
        this.email = email;
        this.id = id;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean profile;
        private boolean email;
        private boolean id;

        public Builder(GoogleSignInOptions options) {
            if (options != null) {
                serverClientId = options.serverClientId;
                profile = options.profile;
                email = options.email;
                id = options.id;
            }
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, profile, email, id);
        }
    }
}
