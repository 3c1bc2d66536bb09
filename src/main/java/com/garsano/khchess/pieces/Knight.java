/*
 * Knight piece holding its own colour field, which getColor returns instead of Piece's.
 */
package com.garsano.khchess.pieces;

public class Knight extends Piece {
    int color;
    public Knight(int color){
        this.color = color;
    }
    public Knight(){
        this.color = -1;
    }
    @Override
    public int getColor() {
        return color;
    }
}
