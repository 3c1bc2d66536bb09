/*
 * Bishop piece holding its own colour field, which getColor returns instead of Piece's.
 */
package com.garsano.khchess.pieces;

public class Bishop extends Piece {
    int color;
    public Bishop(int color){
        this.color = color;
    }
    public Bishop(){
        this.color = -1;
    }

   @Override
   public int getColor() {
       return color;
   }
}
