/*
 * Checks each piece's movement through the board activity, on positions placed by hand with
 * Board.position and Board.with. select marks the squares a piece can reach, and onRowClear either
 * plays a move or refuses it, leaving the piece where it was. Squares run from 0 to 63, eight to a
 * row, which the knight and king tests use to show that moves never wrap from one edge to the
 * other. Besides the marks, the tests check capture counts on both Player records, lock flags
 * after each move, and the toasts for check and for the end of the game.
 */
package com.garsano.khchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * Each piece's rule as the board applies it: the squares that select marks, and the moves that
 * onRowClear (a drop or a second tap) plays or refuses. White moves up (towards square 0).
 */
@RunWith(RobolectricTestRunner.class)
public class PieceRulesTest {
    private static final int WHITE = Color.WHITE;
    private static final int BLACK = Color.BLACK;

    /**
     * Uses a sorted set so that comparing marks ignores the order in which they were produced.
     */
    private static TreeSet<Integer> squares(Integer... squares) {
        return new TreeSet<>(Arrays.asList(squares));
    }

    /**
     * Selects the square first, since marks are read only after a selection.
     */
    private static TreeSet<Integer> marks(Board board, int square) {
        board.activity.select(square);
        return board.marks();
    }

    /**
     * Passes 8 as onRowClear's third argument, then idles 100 ms so posted work settles before the
     * asserts.
     */
    private static void move(Board board, int from, int to) {
        board.activity.onRowClear(from, to, 8);
        Board.idle(100);
    }

    @Test
    public void pawnStepsCapturesDiagonallyAndCounts() {
        Board board = Board.with(Board.position(44, new Pawn(WHITE), 36, new Pawn(BLACK), 35, new Knight(BLACK),
                40, new Pawn(WHITE), 31, new Rook(BLACK)));
        // 40 is column 0 and 31 is column 7 two rows up, so this is no pawn step and the move is
        // refused.
        move(board, 40, 31);
        assertTrue(board.at(40) instanceof Pawn && board.at(31) instanceof Rook);
        // The black pawn on 36 blocks the step, so the only mark is the diagonal capture on 35,
        // and the step to 36 is refused.
        assertEquals(squares(35), marks(board, 44));
        move(board, 44, 36);
        assertTrue(board.at(44) instanceof Pawn);
        move(board, 44, 35);
        assertTrue(board.at(35) instanceof Pawn && board.at(35).getColor() == WHITE);
        // Taking the knight lowers the opponent's knight count to 1, while white's own count stays
        // at 2.
        assertEquals(1, board.player("chess_player_opp").getNumKnightRemaining());
        assertEquals(2, board.player("chess_player").getNumKnightRemaining());
    }

    @Test
    public void pawnIsPromotedOnTheOtherSidesPawnRowThenStepsDiagonally() {
        Board board = Board.with(Board.position(26, new Pawn(WHITE), 4, new King(BLACK), 9, new Rook(BLACK)));
        // Reaching square 18, on row 2, promotes the pawn.
        move(board, 26, 18);
        assertTrue(((Pawn) board.at(18)).isPromoted);
        move(board, 4, 5);
        // A promoted pawn marks all four diagonal neighbours, including the backward ones 25 and
        // 27. Its straight step back to 26 is refused, but the diagonal 27 is played.
        assertEquals(squares(9, 11, 25, 27), marks(board, 18));
        move(board, 18, 26);
        assertTrue(board.at(18) instanceof Pawn);
        move(board, 18, 27);
        assertTrue(board.at(27) instanceof Pawn);
    }

    @Test
    public void knightJumpsWithoutWrappingRoundTheEdge() {
        Board board = Board.with(Board.position(8, new Knight(WHITE), 25, new Pawn(BLACK)));
        // 8 is column 0, so the two leftward jumps would wrap to the far edge. Only 2, 18 and 25
        // are offered, and 14, which needs a wrap, is refused.
        assertEquals(squares(2, 18, 25), marks(board, 8));
        move(board, 8, 14);
        assertTrue(board.at(8) instanceof Knight);
        move(board, 8, 25);
        assertTrue(board.at(25) instanceof Knight);
        // Capturing the pawn on 25 leaves the opponent 7 pawns.
        assertEquals(7, board.player("chess_player_opp").getNumPawnRemaining());
    }

    @Test
    public void bishopStepsDiagonallyOrStraightAheadAndBack() {
        Board board = Board.with(Board.position(27, new Bishop(WHITE)));
        // From 27 the bishop marks the three squares ahead and the three behind, while the
        // sideways 28 is refused.
        assertEquals(squares(18, 19, 20, 34, 35, 36), marks(board, 27));
        move(board, 27, 28);
        assertTrue(board.at(27) instanceof Bishop);
        move(board, 27, 35);
        assertTrue(board.at(35) instanceof Bishop);
    }

    @Test
    public void queenStepsDiagonallyAndJumpsTwoRowsOnItsFirstMoveOnly() {
        Board board = Board.with(Board.position(27, new Queen(WHITE), 4, new King(BLACK)));
        // On its first move the queen adds the two-row jumps 11 and 43 to its four diagonals.
        // After that move, 11 offers only diagonals and the jump back to 27 is refused.
        assertEquals(squares(11, 18, 20, 34, 36, 43), marks(board, 27));
        move(board, 27, 11);
        assertTrue(board.at(11) instanceof Queen);
        move(board, 4, 5);
        assertEquals(squares(2, 4, 18, 20), marks(board, 11));
        move(board, 11, 27);
        assertTrue(board.at(11) instanceof Queen);
    }

    @Test
    public void rookRunsAlongLinesUntilAPieceStopsIt() {
        Board board = Board.with(Board.position(24, new Rook(WHITE), 8, new Pawn(WHITE), 28, new Pawn(BLACK)));
        // 24 is column 0. Going up, the own pawn on 8 stops the run at 16. Going right, the run
        // ends on the black pawn at 28, which is marked. Going down, it runs to 56.
        assertEquals(squares(16, 25, 26, 27, 28, 32, 40, 48, 56), marks(board, 24));
        // 29 lies past the capture and 0 lies behind the own pawn, so both moves are refused.
        move(board, 24, 29);
        assertTrue(board.at(24) instanceof Rook);
        move(board, 24, 0);
        assertTrue(board.at(24) instanceof Rook);
        move(board, 24, 28);
        assertTrue(board.at(28) instanceof Rook && board.at(28).getColor() == WHITE);
        assertEquals(7, board.player("chess_player_opp").getNumPawnRemaining());
    }

    @Test
    public void kingStepsEveryWayAndJumpsOnItsFirstMove() {
        Board board = Board.with(Board.position(27, new King(WHITE), 4, new King(BLACK)));
        // On its first move the king marks its eight neighbours plus 17 and 21, one row up and two
        // columns across.
        assertEquals(squares(17, 18, 19, 20, 21, 26, 28, 34, 35, 36), marks(board, 27));
        move(board, 27, 21);
        assertTrue(board.at(21) instanceof King);
        // After the jump isFirstMoved reads 0, and a second jump, to 31, is refused.
        assertEquals(0, board.at(21).isFirstMoved);
        move(board, 4, 5);
        move(board, 21, 31);
        assertTrue(board.at(21) instanceof King);
    }

    @Test
    public void aKingIsNeverTakenButCheckedAndTheTurnPasses() {
        Board board = Board.with(Board.position(24, new Rook(WHITE), 28, new King(BLACK), 59, new King(WHITE)));
        // Moving onto the black king takes nothing: both pieces stay put, check is announced, the
        // rook is locked and the black king is unlocked to reply.
        move(board, 24, 28);
        assertTrue(board.at(28) instanceof King && board.at(24) instanceof Rook);
        assertEquals("Ouk! The black king is in check", ShadowToast.getTextOfLatestToast());
        assertEquals(1, board.at(24).isLocked);
        assertEquals(0, board.at(28).isLocked);
    }

    /** White king in the corner; black rooks attack 54, 55, 56 and 62, the corner only with 7. */
    private static Board cornered(boolean cornerAttacked) {
        // Without the attack, square 7 gets a plain Piece instead of a rook.
        Piece corner = cornerAttacked ? new Rook(BLACK) : new Piece();
        return Board.with(Board.position(63, new King(WHITE), 6, new Rook(BLACK), 48, new Rook(BLACK),
                7, corner, 4, new King(BLACK)));
    }

    @Test
    public void aKingWithNoSafeSquareOnTheLastRowLosesWhenAttacked() {
        Board board = cornered(true);
        // Every square the king could use is attacked and so is the corner, so the move ends the
        // game as a win for black and every piece is locked.
        move(board, 63, 62);
        assertTrue(board.at(63) instanceof King);
        assertEquals("Game over\u17d6Black wins", ShadowToast.getTextOfLatestToast());
        for (Piece piece : board.pieces()) {
            assertEquals(1, piece.isLocked);
        }
    }

    @Test
    public void aKingWithNoSafeSquareDrawsWhenNotAttacked() {
        Board board = cornered(false);
        // On the same board with the corner not attacked, the result is a draw, and black's rook
        // on 6 is locked as well.
        move(board, 63, 62);
        assertTrue(board.at(63) instanceof King);
        assertEquals("Game over\u17d6Draw", ShadowToast.getTextOfLatestToast());
        assertEquals(1, board.at(6).isLocked);
    }

    @Test
    public void aKingOnAnEdgeColumnIsNotSavedBySquaresOnTheFarEdge() {
        // From 56, in column 0, the real neighbours 48, 49 and 57 are covered by the rooks on 8
        // and 1. 55 and 63 sit on the far edge, are not neighbours, and must not count as an
        // escape.
        Board board = Board.with(Board.position(56, new King(WHITE), 1, new Rook(BLACK), 8, new Rook(BLACK),
                4, new King(BLACK)));
        board.tap(56);
        board.tap(48);
        assertTrue(board.at(56) instanceof King);
        assertEquals("Game over\u17d6Black wins", ShadowToast.getTextOfLatestToast());
        for (Piece piece : board.pieces()) {
            assertEquals(1, piece.isLocked);
        }
    }

    @Test
    public void kingKeepsItsJumpPastItsOwnRookButLosesItToAnOpponentRook() {
        Board own = Board.with(Board.position(59, new King(WHITE), 43, new Rook(WHITE), 4, new King(BLACK)));
        // The king's jump past its own rook on 43 is allowed.
        move(own, 59, 53);
        assertTrue(own.at(53) instanceof King);

        Board opponent = Board.with(Board.position(59, new King(WHITE), 43, new Rook(WHITE),
                19, new Rook(BLACK), 4, new King(BLACK)));
        // With a black rook on 19 the same jump is refused, and isFirstMoved on 59 reads 0.
        move(opponent, 59, 53);
        assertTrue(opponent.at(59) instanceof King);
        assertEquals(0, opponent.at(59).isFirstMoved);
    }
}
