// Stand-in for Firebase Authentication (not served from Maven Central): a signed-in account.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An account identified by its uid, with the name shown to other players.
 */
public class FirebaseUser {
    private final String uid;
    private final String displayName;

    public FirebaseUser(@NonNull String uid, @Nullable String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }
}
