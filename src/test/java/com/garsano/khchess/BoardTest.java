/*
 * Plays the one-device board through Board, which starts PageOrganizerActivity, sends taps and
 * drags to squares numbered 0 to 63 and reads the game back from the activity's saved instance
 * state. Each test builds a fresh Board, either the starting position or one restored from a list
 * of 64 pieces and two Player sides, then acts as a user would and checks pieces, marked targets,
 * lock flags, toasts, dialogs and views. A piece's isLocked of 1 or 0 is how the tests tell the
 * side that just moved from the side to move.
 */
package com.garsano.khchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garsano.khchess.pieces.Bishop;
import com.garsano.khchess.pieces.King;
import com.garsano.khchess.pieces.Knight;
import com.garsano.khchess.pieces.Pawn;
import com.garsano.khchess.pieces.Piece;
import com.garsano.khchess.pieces.Queen;
import com.garsano.khchess.pieces.Rook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** The one-device board, played as a user plays it. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    /**
     * A sorted set compares equal to Board.marks() whatever order the squares are given in.
     */
    private static TreeSet<Integer> squares(Integer... squares) {
        return new TreeSet<>(Arrays.asList(squares));
    }

    /**
     * Checks one piece of the side that may not move (isLocked 1) and one of the side to move (0);
     * both squares must hold a piece.
     */
    private static void assertLocked(Board board, int lockedSquare, int unlockedSquare) {
        assertEquals(1, board.at(lockedSquare).isLocked);
        assertEquals(0, board.at(unlockedSquare).isLocked);
    }

    @Test
    public void opensWithTheOneDeviceStartingPosition() {
        Board board = new Board();
        Piece queen = board.at(3);
        Piece king = board.at(4);
        assertTrue(queen instanceof Queen && queen.getColor() == Color.BLACK && queen.getImg() == R.drawable.bq);
        assertTrue(king instanceof King && king.getColor() == Color.BLACK);
        assertTrue(board.at(59) instanceof King && board.at(59).getColor() == Color.WHITE);
        assertTrue(board.at(47) instanceof Pawn && board.at(16) instanceof Pawn);
        // All 64 squares have views at once, which Board.tap and Board.drag rely on when they look
        // a square up by adapter position.
        assertEquals(64, board.grid.getChildCount());
        RecyclerView squares = board.activity.findViewById(R.id.recyclerViewboard);
        assertEquals(64, squares.getChildCount());
        // Square colours alternate: 0 and 9 share one shade and 1 and 8 the other, as an 8-wide
        // checkerboard gives.
        int light = colour(squares, 0);
        assertNotEquals(light, colour(squares, 1));
        assertEquals(light, colour(squares, 9));
        assertEquals(colour(squares, 1), colour(squares, 8));
    }

    private static int colour(RecyclerView squares, int square) {
        return ((ColorDrawable) squares.findViewHolderForAdapterPosition(square).itemView.getBackground()).getColor();
    }

    @Test
    public void tapsMarkTargetsCancelMoveAndPassTheTurn() {
        Board board = new Board();
        board.tap(62);
        assertEquals(squares(52), board.marks());
        // Tapping the selected piece again deselects it: the marks clear and the knight stays on
        // 62 without a move being made.
        board.tap(62);
        assertTrue(board.marks().isEmpty());
        assertTrue(board.at(62) instanceof Knight);
        // Selecting 58 marks three targets; tapping 50 moves the piece there, clears the marks and
        // locks white's king while black's stays free, so the turn passed to black.
        board.tap(58);
        assertEquals(squares(49, 50, 51), board.marks());
        board.tap(50);
        assertTrue(board.at(50) instanceof Bishop);
        assertTrue(board.marks().isEmpty());
        assertLocked(board, 59, 4);
    }

    @Test
    public void dragMovesAPiece() {
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Records every MediaPlayer the activity creates, so the test can count the sounds and
        // check each one ended.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        Board board = new Board();
        board.drag(44, 36);
        // Waits long enough for every sound to finish and reach the END state that a released
        // player is in.
        Board.idle(5000);
        assertEquals(3, sounds.size());
        for (ShadowMediaPlayer sound : sounds) {
            assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        }
        assertTrue(board.at(36) instanceof Pawn);
        assertFalse(board.at(44) instanceof Pawn);
        // After white's pawn move, white's 36 is locked and black's 20 is not; black's reply on 20
        // then swaps the locks.
        assertLocked(board, 36, 20);
        board.drag(20, 28);
        assertTrue(board.at(28) instanceof Pawn);
        assertLocked(board, 28, 36);
    }

    /** A side of this colour with these rooks and no other counted piece left. */
    private static Player side(int color, int rooks) {
        // Every count of a new Player is overwritten, so nothing but the rooks given here affects
        // the counting.
        Player player = new Player();
        player.setPlayer_color(color);
        player.setNumRookRemaining(rooks);
        player.setNumBishopRemaining(0);
        player.setNumKnightRemaining(0);
        player.setNumPawnRemaining(0);
        return player;
    }

    @Test
    public void countingNeedsFixedColoursThenCountsDownToADraw() {
        // On the starting position counting is refused with a toast rather than started.
        new Board().activity.findViewById(R.id.fab2).performClick();
        assertEquals("Counting can't start now", ShadowToast.getTextOfLatestToast());

        // White: a bare king. Black: king and two rooks, so 8 - 3 - 1 = 4 moves.
        Board board = Board.with(Board.position(59, new King(Color.WHITE), 4, new King(Color.BLACK),
                0, new Rook(Color.BLACK), 7, new Rook(Color.BLACK)), side(Color.WHITE, 0), side(Color.BLACK, 2));
        board.activity.findViewById(R.id.fab2).performClick();
        assertEquals("Counting starts: the white side must end the game within 4 moves",
                ShadowToast.getTextOfLatestToast());

        // Six moves as from, to pairs, alternating sides: white king 59 to 51, black rook 0 to 8,
        // king 51 to 50, rook 8 to 0, king 50 to 42, rook 0 to 8; each move is two taps.
        int[] moves = {59, 51, 0, 8, 51, 50, 8, 0, 50, 42, 0, 8};
        for (int i = 0; i < moves.length; i += 2) {
            board.tap(moves[i]);
            board.tap(moves[i + 1]);
            // After the pair at i == 2 (black's rook 0 to 8) the activity is recreated from a
            // parcelled bundle, so the count must survive recreation to continue.
            if (i == 2) {
                board = board.recreate();
            }
        }
        // After three white moves the latest toast still begins with "Counting starts", so no
        // earlier move ended the game.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Counting starts"));
        // White's fourth move, 42 to 41, uses up the four-move allowance, and the game is declared
        // a draw.
        board.tap(42);
        board.tap(41);
        assertEquals("Game over\u17d6Draw", ShadowToast.getTextOfLatestToast());

        // Confirming replay sets numOfMoves in the saved state back to 0, so the finished count
        // does not carry into the new game.
        board.activity.findViewById(R.id.fab1).performClick();
        Board.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, board.saved().getInt("numOfMoves"));
    }

    @Test
    public void countingWithNoAllowanceIsADrawAtOnce() {
        // Black's side reports no rooks, bishops, knights or pawns, so pressing fab2 gives a draw
        // at once instead of starting a count.
        Board board = Board.with(Board.position(59, new King(Color.WHITE), 4, new King(Color.BLACK),
                3, new Queen(Color.BLACK)), side(Color.WHITE, 0), side(Color.BLACK, 0));
        board.activity.findViewById(R.id.fab2).performClick();
        assertEquals("Game over\u17d6Draw", ShadowToast.getTextOfLatestToast());
        assertEquals(1, board.at(59).isLocked);
    }

    @Test
    public void replayStartsANewGameOnlyWhenConfirmed() {
        Board board = new Board();
        board.tap(44);
        board.tap(36);
        board.activity.findViewById(R.id.fab1).performClick();
        // Declining the replay dialog leaves the game as it was, with the pawn still on 36.
        Board.answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(board.at(36) instanceof Pawn);

        board.activity.findViewById(R.id.fab1).performClick();
        // Confirming restores the starting position: the pawn is back on 44 and unlocked, so white
        // moves first again.
        Board.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(board.at(44) instanceof Pawn);
        assertFalse(board.at(36) instanceof Pawn);
        assertEquals(0, board.at(44).isLocked);
    }

    @Test
    public void fabOpensAndClosesItsLabelledButtons() {
        Board board = new Board();
        View label = board.activity.findViewById(R.id.textview_pdf);
        assertEquals(View.INVISIBLE, label.getVisibility());
        // The main fab toggles: the first click shows the labels and the second hides them again
        // and leaves fab1 unclickable.
        board.activity.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(View.VISIBLE, board.activity.findViewById(R.id.textview_image).getVisibility());
        board.activity.findViewById(R.id.fab).performClick();
        assertEquals(View.INVISIBLE, label.getVisibility());
        assertFalse(board.activity.findViewById(R.id.fab1).isClickable());
    }

    @Test
    public void backAsksToResign() {
        Board board = new Board();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back asks before resigning: the negative button keeps the activity and the positive
        // button finishes it.
        board.activity.dispatchKeyEvent(back);
        Board.answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(board.activity.isFinishing());
        board.activity.dispatchKeyEvent(back);
        Board.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(board.activity.isFinishing());
    }

    @Test
    public void recreationKeepsTheGame() {
        // White pawn 25 takes 16 and is promoted; black's pawn count drops; black to move.
        Board board = Board.with(Board.position(25, new Pawn(Color.WHITE), 59, new King(Color.WHITE),
                16, new Pawn(Color.BLACK), 4, new King(Color.BLACK), 0, new Rook(Color.BLACK)));
        board.tap(25);
        board.tap(16);
        // Recreation sends the saved bundle through a Parcel, so the promotion flag, colours,
        // locks and player counts must all survive parcelling.
        board = board.recreate();

        assertTrue(board.at(16) instanceof Pawn && ((Pawn) board.at(16)).isPromoted);
        assertEquals(Color.WHITE, board.at(16).getColor());
        assertTrue(board.at(0) instanceof Rook && board.at(0).getColor() == Color.BLACK);
        assertLocked(board, 59, 0);
        // The capture is counted against chess_player_opp, whose pawn total reads 7 after
        // recreation.
        assertEquals(7, board.player("chess_player_opp").getNumPawnRemaining());
        assertTrue(board.player("chess_player").isValable());
        // Black's rook can then move, and afterwards it is locked while white's king is free, so
        // the turn survived recreation as well.
        board.tap(0);
        board.tap(8);
        assertTrue(board.at(8) instanceof Rook);
        assertLocked(board, 8, 59);
    }
}
