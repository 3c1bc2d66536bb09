// Stand-in for Firebase Authentication (not served from Maven Central): holds the signed-in users.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

/**
 * One instance per process, remembering who is signed in (null when nobody is). Tests may run
 * two devices in one process: each device's account stays signed in while the current user
 * switches between them.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;
    private final Set<FirebaseUser> signedIn = new HashSet<>();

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
        signedIn.remove(currentUser);
        currentUser = null;
    }

    /**
     * Makes the given account the signed-in one; tests use it to switch between players' devices,
     * null being a device where nobody is signed in.
     */
    @NonNull
    public Task<Void> updateCurrentUser(@Nullable FirebaseUser user) {
        synchronized (this) {
            currentUser = user;
            if (user != null) {
                signedIn.add(user);
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Runs task on the device of user: as that user while it is still signed in, else as the
     * current user. The database stand-in calls its listeners this way.
     */
    public void runAs(@Nullable FirebaseUser user, @NonNull Runnable task) {
        FirebaseUser previous;
        boolean swap;
        synchronized (this) {
            previous = currentUser;
            swap = signedIn.contains(user);
            if (swap) {
                currentUser = user;
            }
        }
        try {
            task.run();
        } finally {
            synchronized (this) {
                if (swap && currentUser == user) {
                    currentUser = previous;
                }
            }
        }
    }
}
