// Stand-in for FirebaseUI Auth (not served from Maven Central): what a successful sign-in reports.
package com.firebase.ui.auth;

import androidx.annotation.NonNull;

/**
 * The identity provider through which the account signed in, e.g. "google.com".
 */
public class IdpResponse {
    private final String providerType;

    public IdpResponse(@NonNull String providerType) {
        this.providerType = providerType;
    }

    @NonNull
    public String getProviderType() {
        return providerType;
    }
}
