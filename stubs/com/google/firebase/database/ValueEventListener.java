// Stand-in for Firebase Realtime Database (not served from Maven Central): callback for the value at a path.
package com.google.firebase.database;

import androidx.annotation.NonNull;

/**
 * Told the value at its path once when added and again on each change, on the main thread.
 */
public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
