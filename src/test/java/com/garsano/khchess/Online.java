package com.garsano.khchess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Test helper: two devices in one process. Each plays through its own activities; the test
 * switches the signed-in user (the FirebaseAuth stand-in) before each device's actions.
 */
class Online {
    /** Forgets the stand-ins' state left by earlier tests in this process. */
    static void reset() {
        STARTED.clear();
        try {
            clear(FirebaseAuth.getInstance(), "signedIn");
            FirebaseAuth.getInstance().signOut();
            clear(FirebaseDatabase.getInstance(), "root");
            clear(FirebaseDatabase.getInstance(), "registrations");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Object owner, String field) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        Object value = f.get(owner);
        if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else {
            ((Collection<?>) value).clear();
        }
    }

    static ActivityController<MainActivity> main() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Board.idle(1000);
        return controller;
    }

    /** Answers the sign-in screen that "two devices" opened. */
    static void answerSignIn(MainActivity main, int resultCode, Intent account) {
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(request.intent, resultCode, account);
        Board.idle(1000);
    }

    static Intent account(String uid, String name) {
        return new Intent().putExtra(FirebaseAuthUIActivityResultContract.EXTRA_UID, uid)
                .putExtra(FirebaseAuthUIActivityResultContract.EXTRA_DISPLAY_NAME, name);
    }

    /** Signs in on this main screen, a device where nobody is signed in yet, through "two devices". */
    static FirebaseUser signIn(MainActivity main, String uid, String name) {
        as(null);
        main.findViewById(R.id.towdeviceplay).performClick();
        answerSignIn(main, Activity.RESULT_OK, account(uid, name));
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    private static final List<Intent> STARTED = new ArrayList<>();

    /**
     * The last activity started with this action, on any device, or null. Robolectric keeps one
     * list of started activities for the whole process.
     */
    static Intent started(String action) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            STARTED.add(0, intent);
        }
        for (Intent intent : STARTED) {
            if (action.equals(intent.getAction())) {
                STARTED.remove(intent);
                return intent;
            }
        }
        return null;
    }

    /** The device of this user acts next. */
    static void as(FirebaseUser user) {
        FirebaseAuth.getInstance().updateCurrentUser(user);
    }

    /** The value stored at path. */
    static Object value(String path) {
        Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference(path);
        reference.addValueEventListener(listener);
        Board.idle(10);
        reference.removeEventListener(listener);
        return value[0];
    }

    /** How many listeners the database stand-in holds at path. */
    static int listeners(String path) {
        int count = 0;
        try {
            Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
            registrations.setAccessible(true);
            for (Object registration : (Collection<?>) registrations.get(FirebaseDatabase.getInstance())) {
                Field at = registration.getClass().getDeclaredField("path");
                at.setAccessible(true);
                count += at.get(registration).equals(Arrays.asList(path.split("/"))) ? 1 : 0;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(String path) {
        return (Map<String, Object>) value(path);
    }

    /** Alice and Bob, signed in on their main screens, in one game. */
    static final class Pair {
        final ActivityController<MainActivity> aliceMain = main();
        final FirebaseUser alice = signIn(aliceMain.get(), "alice", "Alice");
        final ActivityController<MainActivity> bobMain = main();
        final FirebaseUser bob = signIn(bobMain.get(), "bob", "Bob");
        Board aliceBoard;
        Board bobBoard;

        /** Alice taps Bob in her player list. */
        void request() {
            as(alice);
            androidx.recyclerview.widget.RecyclerView list = aliceMain.get().findViewById(R.id.userlistview);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Board.idle(1000);
        }

        /** Alice asks, Bob accepts: each board opens as the app opens it. */
        Pair play() {
            return play(null, null);
        }

        /** As play(), each board restoring the given saved game where there is one. */
        Pair play(Bundle aliceGame, Bundle bobGame) {
            request();
            as(bob);
            Board.answer(DialogInterface.BUTTON_POSITIVE);
            bobBoard = new Board(started("showboard"), bobGame);
            as(alice);
            aliceBoard = new Board(started("showboard_sc"), aliceGame);
            return this;
        }
    }
}
