/*
 * Rook piece holding its own colour field, which getColor returns instead of Piece's.
 */
package com.garsano.khchess.pieces;

public class Rook extends Piece{
    int color;
    public Rook(int color){
        this.color = color;
    }
    public Rook(){
        this.color = -1;
    }
    @Override
    public int getColor() {
        return color;
    }
}
