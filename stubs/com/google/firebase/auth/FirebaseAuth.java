// Stand-in for Firebase Authentication (not served from Maven Central): holds the process's signed-in user.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * One instance per process, remembering who is signed in (null when nobody is).
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Makes the given account the signed-in one; tests use it to switch between players.
     */
    @NonNull
    public Task<Void> updateCurrentUser(@NonNull FirebaseUser user) {
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult(null);
    }
}
