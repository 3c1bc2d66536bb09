/*
 * Tests MainActivity and the board screen with two or more signed-in accounts, using Online.as to
 * switch the current user and Board.idle to let queued work run before each check. The tests
 * follow one flow: sign in, list the available players, send a play request, answer it, then play
 * moves that must show up on the other board. Each test checks both the screen (header text, list
 * rows, toasts, dialogs, started intents) and the database paths the app writes: users,
 * RequestAlert, messages and oukkingnoti. Because those paths and their listener counts are
 * shared, every test starts from Online.reset.
 */
package com.garsano.khchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.AuthUI;
import com.garsano.khchess.pieces.King;
import com.garsano.khchess.pieces.Pawn;
import com.garsano.khchess.pieces.Piece;
import com.garsano.khchess.pieces.Rook;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

/** Two signed-in players on two devices, sharing the database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * Runs before every test, since later tests count listeners and expect paths such as
     * RequestAlert to be empty at the end.
     */
    @Before
    public void freshStandIns() {
        Online.reset();
    }

    /**
     * Reads the header's current text, which is how the tests tell the empty-list prompt from the
     * list-shown prompt.
     */
    private static String header(ActivityController<MainActivity> main) {
        return ((TextView) main.get().findViewById(R.id.header)).getText().toString();
    }

    /**
     * Collects the name in each row the RecyclerView has laid out. It walks child views, so it
     * sees only rows already bound, which is why callers idle before calling it.
     */
    private static ArrayList<String> players(ActivityController<MainActivity> main) {
        RecyclerView list = main.get().findViewById(R.id.userlistview);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_playername)).getText().toString());
        }
        return names;
    }

    /**
     * Reads the message of the most recent dialog Robolectric recorded, so it assumes one has been
     * shown.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void signInSavesTheUserAndStartsTheListAndRequests() {
        ActivityController<MainActivity> main = Online.main();
        main.get().findViewById(R.id.towdeviceplay).performClick();
        // A cancelled sign-in must leave no current user and write nothing under users.
        Online.answerSignIn(main.get(), Activity.RESULT_CANCELED, null);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Online.value("users"));

        main.get().findViewById(R.id.towdeviceplay).performClick();
        // The second tap's intent is peeked, without consuming it, to check that it is the sign-in
        // action before it is answered as successful.
        Intent signIn = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        assertEquals(AuthUI.ACTION_SIGN_IN, signIn.getAction());
        // A successful answer stores the account under users/<uid>, with player set to the display
        // name and valable set to true.
        Online.answerSignIn(main.get(), Activity.RESULT_OK, Online.account("alice", "Alice"));
        Map<String, Object> user = Online.map("users/alice");
        assertEquals("Alice", user.get("player"));
        assertEquals(true, user.get("valable"));
        assertEquals("No player available (tap to refresh)", header(main));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.userlistview).getVisibility());

        // A send-type request written under the signed-in user's own key, alice, must raise the
        // request dialog once the listener fires during the idle.
        RequestAlert request = new RequestAlert("Alice", "alice", "Bob", "bob");
        request.setType("send");
        request.setIsAccepted("no");
        FirebaseDatabase.getInstance().getReference("RequestAlert").child("alice").setValue(request);
        Board.idle(1000);
        assertEquals("Play request from Bob", dialogMessage());
    }

    @Test
    public void twoDevicesGreetsASignedInUserAndMarksThemAvailable() {
        ActivityController<MainActivity> main = Online.main();
        Online.signIn(main.get(), "alice", "Alice");
        // A stop and restart while signed in stores the user with valable false, and the header
        // stays hidden until two-device play is tapped again.
        main.pause().stop();
        Board.idle(1000);
        main.restart().start().resume();
        Board.idle(1000);
        assertEquals(false, Online.map("users/alice").get("valable"));
        assertEquals(View.GONE, main.get().findViewById(R.id.header).getVisibility());

        // Tapping two-device play while already signed in greets the user by name, shows the
        // header and list, sets valable back to true and registers exactly one RequestAlert
        // listener for this user.
        main.get().findViewById(R.id.towdeviceplay).performClick();
        Board.idle(1000);
        assertEquals("Welcome Alice", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.userlistview).getVisibility());
        assertEquals(true, Online.map("users/alice").get("valable"));
        assertEquals(1, Online.listeners("RequestAlert/alice"));
    }

    @Test
    public void playerListShowsOtherAvailablePlayersByName() {
        ActivityController<MainActivity> aliceMain = Online.main();
        FirebaseUser alice = Online.signIn(aliceMain.get(), "alice", "Alice");
        assertEquals("No player available (tap to refresh)", header(aliceMain));

        // Bob stays available, but Carol signs in and then stops, which marks her unavailable. So
        // Alice's list must leave out both herself and Carol.
        Online.signIn(Online.main().get(), "bob", "Bob");
        ActivityController<MainActivity> carolMain = Online.main();
        Online.signIn(carolMain.get(), "carol", "Carol");
        carolMain.pause().stop();
        Board.idle(1000);

        // Online.as switches the current user back to Alice before she refreshes.
        Online.as(alice);
        aliceMain.get().findViewById(R.id.header).performClick();
        Board.idle(1000);
        assertEquals("Available players (tap to refresh)", header(aliceMain));
        assertEquals(java.util.Collections.singletonList("Bob"), players(aliceMain));
        // Three main screens are alive, each holding one users listener. Destroying Alice's
        // removes one of those and also her RequestAlert listener.
        assertEquals(3, Online.listeners("users"));
        aliceMain.pause().stop().destroy();
        assertEquals(2, Online.listeners("users"));
        assertEquals(0, Online.listeners("RequestAlert/alice"));
    }

    @Test
    public void aChangeReachingTheHeadersListenerKeepsTheList() {
        Online.signIn(Online.main().get(), "dara", "Dara");
        ActivityController<MainActivity> sokhaMain = Online.main();
        FirebaseUser sokha = Online.signIn(sokhaMain.get(), "sokha", "Sokha");
        sokhaMain.get().findViewById(R.id.header).performClick();
        Board.idle(1000);
        assertEquals(java.util.Collections.singletonList("Dara"), players(sokhaMain));

        // Vanna signs in later with no tap on Sokha's header, yet Sokha's list must grow to both
        // names. The names are compared as sets because row order is not checked.
        Online.signIn(Online.main().get(), "vanna", "Vanna");
        Online.as(sokha);
        Board.idle(1000);
        assertEquals("Available players (tap to refresh)", header(sokhaMain));
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("Dara", "Vanna")),
                new java.util.TreeSet<>(players(sokhaMain)));
    }

    @Test
    public void tappingAPlayerSendsAPlayRequest() {
        // Online.Pair supplies Alice and Bob, and request() sends Alice's play request to Bob.
        Online.Pair pair = new Online.Pair();
        pair.request();
        assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
        // The request is stored under the receiver's key, bob, with the sender's display name and
        // both keys.
        Map<String, Object> request = Online.map("RequestAlert/bob");
        assertEquals("send", request.get("type"));
        assertEquals("Alice", request.get("sender"));
        assertEquals("alice", request.get("senderEmail"));
        assertEquals("bob", request.get("receiverEmail"));

        pair.aliceMain.get().findViewById(R.id.header).performClick();
        Board.idle(1000);
        RecyclerView list = pair.aliceMain.get().findViewById(R.id.userlistview);
        // After a refresh, Bob's row in Alice's list has a transparent background.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void acceptingOpensTheBoardOnBothDevices() {
        Online.Pair pair = new Online.Pair();
        pair.request();
        // Switching to Bob shows the pending request, and the positive answer accepts it.
        Online.as(pair.bob);
        assertEquals("Play request from Alice", dialogMessage());
        Board.answer(DialogInterface.BUTTON_POSITIVE);

        // Accepting starts showboard for Bob with Alice as receiver, and showboard_sc for Alice
        // with Bob as receiver.
        Intent bobBoard = Online.started("showboard");
        assertEquals("alice", bobBoard.getStringExtra("receiverEmail"));
        Intent aliceBoard = Online.started("showboard_sc");
        assertEquals("Bob", aliceBoard.getStringExtra("receiver"));
        assertEquals("bob", aliceBoard.getStringExtra("receiverEmail"));

        // After acceptance the whole RequestAlert path is gone, not just Bob's entry.
        assertNull(Online.value("RequestAlert"));

        // Bob's board is built from the intent he was started with, and its grid uses a reverse
        // layout.
        Board board = new Board(bobBoard, null);
        assertTrue(((androidx.recyclerview.widget.GridLayoutManager) board.grid.getLayoutManager()).getReverseLayout());
    }

    @Test
    public void decliningTellsTheSenderAndTheSameRequestCanComeAgain() {
        Online.Pair pair = new Online.Pair();
        // The loop runs twice to prove that a declined request leaves nothing behind that would
        // stop the same request from being shown again.
        for (int time = 0; time < 2; time++) {
            Online.as(pair.alice);
            pair.aliceMain.get().findViewById(R.id.header).performClick();
            Board.idle(1000);
            pair.request();
            Online.as(pair.bob);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Play request from Alice", dialogMessage());
            // Declining shows the sender a toast.
            Board.answer(DialogInterface.BUTTON_NEGATIVE);
            assertEquals("The player declined your request", ShadowToast.getTextOfLatestToast());
        }
        // After both declines, neither board was started and RequestAlert is empty.
        assertNull(Online.value("RequestAlert"));
        assertNull(Online.started("showboard"));
        assertNull(Online.started("showboard_sc"));
    }

    @Test
    public void leavingMarksUnavailableAndComingBackClearsAlerts() {
        Online.Pair pair = new Online.Pair();
        pair.request();
        Online.as(pair.bob);
        // Stopping Bob's screen with a request pending marks him unavailable but keeps his alert.
        pair.bobMain.pause().stop();
        Board.idle(1000);
        assertEquals(false, Online.map("users/bob").get("valable"));
        assertTrue(Online.map("RequestAlert").containsKey("bob"));
        // An unrelated alert for carol is written while Bob is away. On his return only his own
        // alert is removed, so the remaining key set must be exactly carol.
        FirebaseDatabase.getInstance().getReference("RequestAlert").child("carol").setValue(new RequestAlert("Carol", "carol", "Dara", "dara"));
        pair.bobMain.restart().start().resume();
        Board.idle(1000);
        assertEquals(java.util.Collections.singleton("carol"), Online.map("RequestAlert").keySet());
    }

    @Test
    public void movesFixColoursAndReachTheOtherBoard() {
        // play() takes both players from the accepted request to their boards.
        Online.Pair pair = new Online.Pair().play();
        // Alice moves the pawn from 44 to 36. Afterwards her moved pawn and her piece on 20 are
        // both locked, because it is now Bob's turn.
        pair.aliceBoard.tap(44);
        pair.aliceBoard.tap(36);
        assertEquals(1, pair.aliceBoard.at(20).isLocked);
        assertEquals(1, pair.aliceBoard.at(36).isLocked);

        // On Bob's board, which uses the same square numbers, the arrived pawn is locked and his
        // own piece on 20 is free to move.
        Online.as(pair.bob);
        assertTrue(pair.bobBoard.at(36) instanceof Pawn);
        assertEquals(1, pair.bobBoard.at(36).isLocked);
        assertEquals(0, pair.bobBoard.at(20).isLocked);
        // The move is stored in one room under messages. The source square comes back as the Long
        // 44, as numbers read from the database do.
        Map<String, Object> rooms = Online.map("messages");
        Map<?, ?> move = (Map<?, ?>) rooms.values().iterator().next();
        assertEquals(44L, move.get("fromposition"));
        assertEquals("bob", move.get("messageReceiverEmail"));

        // Bob replies 20 to 28. On Alice's board that pawn arrives locked, and her pawn on 36 is
        // unlocked again.
        pair.bobBoard.tap(20);
        pair.bobBoard.tap(28);
        Online.as(pair.alice);
        assertTrue(pair.aliceBoard.at(28) instanceof Pawn);
        assertEquals(0, pair.aliceBoard.at(36).isLocked);
        assertEquals(1, pair.aliceBoard.at(28).isLocked);
    }

    /** A saved online game: this side's colour, whether it is to move, and the pieces. */
    private static Bundle game(int me, boolean toMove, Object... position) {
        // Builds the pieces from alternating square and piece arguments.
        ArrayList<Piece> pieces = Board.position(position);
        for (Piece piece : pieces) {
            // A piece is unlocked only when toMove is true and it has this side's colour, and
            // every other piece gets isLocked 1. For example, game(BLACK, false, ...) locks every
            // piece.
            piece.isLocked = (byte) (toMove && piece.getColor() == me ? 0 : 1);
        }
        Player player = new Player();
        player.setPlayer_color(me);
        Player opponent = new Player();
        // The opponent always gets the other of WHITE and BLACK.
        opponent.setPlayer_color(me == Color.WHITE ? Color.BLACK : Color.WHITE);
        Bundle saved = new Bundle();
        saved.putParcelableArrayList("datalist", pieces);
        saved.putParcelable("chess_player", player);
        saved.putParcelable("chess_player_opp", opponent);
        // The room id is empty and isFirstSentMessage is true, as for a game whose first message
        // has not yet been sent.
        saved.putString("roomId", "");
        saved.putBoolean("isFirstSentMessage", true);
        return saved;
    }

    private static Object[] check() {
        // White rook on 24 and black king on 28 share a row with nothing between them, so the rook
        // reaches the king. The white king stands on 59.
        return new Object[]{24, new Rook(Color.WHITE), 59, new King(Color.WHITE), 28, new King(Color.BLACK)};
    }

    @Test
    public void checkSendsTheNoticeAndHandsTheTurnOver() {
        Online.Pair pair = new Online.Pair().play(game(Color.WHITE, true, check()),
                game(Color.BLACK, false, check()));
        // Toasts are cleared so that the count below covers only this move.
        ShadowToast.reset();
        // The rook is played onto the king. The king is not taken: the rook stays on 24, and the
        // turn passes to black.
        pair.aliceBoard.tap(24);
        pair.aliceBoard.tap(28);
        assertEquals(1, pair.aliceBoard.at(24).isLocked);
        assertEquals(1, pair.aliceBoard.at(28).isLocked);
        Online.as(pair.bob);
        assertEquals(0, pair.bobBoard.at(28).isLocked);
        assertEquals(1, pair.bobBoard.at(24).isLocked);
        // Two toasts appear, the latest being the check notice, and the oukkingnoti entry is
        // removed once it is delivered.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Ouk! The black king is in check", ShadowToast.getTextOfLatestToast());
        assertNull(Online.value("oukkingnoti"));
    }

    @Test
    public void noticesReachTheOtherPlayerButNotOneLeftFromBefore() {
        Online.Pair pair = new Online.Pair();
        // A notice left for bob before the game starts must not be shown.
        FirebaseDatabase.getInstance().getReference("oukkingnoti").child("bob")
                .setValue(new OukKingNoti("old news", "bob"));
        // White: a bare king against king and two rooks, so counting starts with 8 - 3 - 1 = 4.
        pair.play(game(Color.WHITE, true, 59, new King(Color.WHITE), 4, new King(Color.BLACK),
                3, new Rook(Color.BLACK), 2, new Rook(Color.BLACK)), null);
        assertFalse(ShadowToast.showedToast("old news"));
        Online.as(pair.bob);
        // Pausing and resuming Bob's board must not add a second RequestAlert listener.
        int alerts = Online.listeners("RequestAlert/bob");
        pair.bobBoard.controller.pause().resume();
        assertEquals(alerts, Online.listeners("RequestAlert/bob"));
        // Bob's board is replaced by its recreated form, and the notice below must still reach the
        // new one.
        pair.bobBoard = pair.bobBoard.recreate();
        Online.as(pair.alice);

        ShadowToast.reset();
        // fab2 on Alice's board announces counting, using the count worked out in the comment
        // above.
        pair.aliceBoard.activity.findViewById(R.id.fab2).performClick();
        Board.idle(1000);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Counting starts: the white side must end the game within 4 moves",
                ShadowToast.getTextOfLatestToast());
        assertNull(Online.value("oukkingnoti"));
    }

    @Test
    public void replayRestartsTheOtherBoardAndResignTellsTheOtherPlayer() {
        Online.Pair pair = new Online.Pair().play();
        pair.aliceBoard.tap(44);
        pair.aliceBoard.tap(36);
        Online.as(pair.bob);
        assertTrue(pair.bobBoard.at(36) instanceof Pawn);

        Online.as(pair.alice);
        // An unrelated alert for carol must survive the replay.
        FirebaseDatabase.getInstance().getReference("RequestAlert").child("carol").setValue(new RequestAlert("Carol", "carol", "Dara", "dara"));
        // fab1, once confirmed, restarts the game, so Bob's board shows the pawn back on 44 and 36
        // empty of it.
        pair.aliceBoard.activity.findViewById(R.id.fab1).performClick();
        Board.answer(DialogInterface.BUTTON_POSITIVE);
        Online.as(pair.bob);
        assertTrue(pair.bobBoard.at(44) instanceof Pawn);
        assertFalse(pair.bobBoard.at(36) instanceof Pawn);
        assertEquals(java.util.Collections.singleton("carol"), Online.map("RequestAlert").keySet());

        // Back on Bob's board, once confirmed, finishes the activity, writes a leave alert under
        // alice, clears messages and shows the left-game toast.
        pair.bobBoard.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Board.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(pair.bobBoard.activity.isFinishing());
        assertEquals("leave", Online.map("RequestAlert/alice").get("type"));
        assertNull(Online.value("messages"));
        assertEquals("Your opponent left the game", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutFromTheBoardLeavesTheGameAndTheList() {
        Online.Pair pair = new Online.Pair().play();
        pair.aliceBoard.tap(44);
        pair.aliceBoard.tap(36);
        // openMenu returns the ids of the menu items, and signout must be among them.
        assertTrue(pair.aliceBoard.openMenu().contains(R.id.signout));
        pair.aliceBoard.menu(R.id.signout);
        assertEquals("Do you want to sign out?", ((TextView) ((AlertDialog) ShadowDialog.getLatestDialog())
                .findViewById(android.R.id.message)).getText().toString());
        // Confirming sign-out clears the current user, removes users/alice, updates Bob's alert,
        // clears messages and finishes the board.
        Board.answer(DialogInterface.BUTTON_POSITIVE);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(Online.value("users/alice"));
        assertEquals("yws", Online.map("RequestAlert/bob").get("isAccepted"));
        assertNull(Online.value("messages"));
        assertTrue(pair.aliceBoard.activity.isFinishing());
    }
}
