/*
 * Pawn piece using Piece's colour field, plus a promotion flag that parcelling preserves.
 */
package com.garsano.khchess.pieces;

public class Pawn extends Piece {
    public boolean isPromoted = false;
    public Pawn(int color){
        this.color = color;
    }
    public Pawn(){
        this.color = -1;
    }

   @Override
   public int getColor() {
       return color;
   }
}
