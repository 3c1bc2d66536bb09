// Stand-in for Firebase Realtime Database (not served from Maven Central): why a listener was cancelled.
package com.google.firebase.database;

/**
 * The stand-in never cancels listeners, so none is ever made; listeners only name the type.
 */
public class DatabaseError {
    private DatabaseError() {
    }
}
