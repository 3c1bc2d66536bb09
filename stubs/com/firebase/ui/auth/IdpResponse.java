// Stand-in for FirebaseUI Auth (not served from Maven Central): what a successful sign-in reports.
package com.firebase.ui.auth;

/**
 * Present after a successful sign-in; the app only asks for it.
 */
public class IdpResponse {
    IdpResponse() {
    }
}
