// Stand-in for Firebase Realtime Database (not served from Maven Central): a copy of the value at a path.
package com.google.firebase.database;

import androidx.annotation.Nullable;

/**
 * Holds a private copy of a value: HashMaps of String keys, Strings, Longs, Doubles, Booleans,
 * or null when nothing is stored.
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    @Nullable
    public Object getValue() {
        return value;
    }
}
