// Stand-in for Firebase Realtime Database (not served from Maven Central): why a listener was cancelled.
package com.google.firebase.database;

import androidx.annotation.NonNull;

/**
 * The stand-in never cancels listeners; this only carries a message when built by hand.
 */
public class DatabaseError {
    private final String message;

    public DatabaseError(@NonNull String message) {
        this.message = message;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
