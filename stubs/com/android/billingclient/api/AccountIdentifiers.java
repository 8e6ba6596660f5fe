// Stand-in for com.android.billingclient.api.AccountIdentifiers (Google Play Billing 3.x).
package com.android.billingclient.api;

/**
 * Holds no account id, unlike Play Billing.
 */
public final class AccountIdentifiers {
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
