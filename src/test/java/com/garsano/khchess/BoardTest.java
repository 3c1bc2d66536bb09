package com.garsano.khchess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsano.khchess.pieces.King;
import com.garsano.khchess.pieces.Pawn;
import com.garsano.khchess.pieces.Piece;
import com.garsano.khchess.pieces.Queen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    @Test
    public void explore() {
        Board board = new Board();
        ArrayList<Piece> p = board.pieces();
        assertTrue(p.get(3) instanceof Queen);
        assertTrue(p.get(4) instanceof King);
        board.tap(44);
        System.out.println("marks after tap 44: " + marks(board));
        board.tap(36);
        p = board.pieces();
        System.out.println("36 " + p.get(36) + " 44 " + p.get(44) + " locked44 " + p.get(36).isLocked + " black " + p.get(20).isLocked);
        board.drag(20, 28);
        p = board.pieces();
        System.out.println("28 " + p.get(28) + " 20 " + p.get(20));
    }

    static String marks(Board board) {
        StringBuilder sb = new StringBuilder();
        ArrayList<Piece> p = board.pieces();
        for (int i = 0; i < 64; i++) if (p.get(i).isPossbleLocation) sb.append(i).append(' ');
        return sb.toString();
    }
}
