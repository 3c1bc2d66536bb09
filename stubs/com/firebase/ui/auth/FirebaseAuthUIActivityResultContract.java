// Stand-in for FirebaseUI Auth (not served from Maven Central): turns the sign-in screen's result into a signed-in user.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Launches the sign-in intent as it is. The screen answers RESULT_OK with the account's uid and
 * display name as extras; that account then becomes the signed-in user. Any other answer signs
 * nobody in.
 */
public class FirebaseAuthUIActivityResultContract
        extends ActivityResultContract<Intent, FirebaseAuthUIAuthenticationResult> {
    /** Result extra: uid of the account that signed in. */
    public static final String EXTRA_UID = "uid";
    /** Result extra: display name of the account that signed in. */
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Intent input) {
        return input;
    }

    @NonNull
    @Override
    public FirebaseAuthUIAuthenticationResult parseResult(int resultCode, @Nullable Intent intent) {
        String uid = intent == null ? null : intent.getStringExtra(EXTRA_UID);
        if (resultCode != Activity.RESULT_OK || uid == null) {
            return new FirebaseAuthUIAuthenticationResult(resultCode, null);
        }
        String displayName = intent.getStringExtra(EXTRA_DISPLAY_NAME);
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser(uid, displayName));
        return new FirebaseAuthUIAuthenticationResult(resultCode, new IdpResponse());
    }
}
