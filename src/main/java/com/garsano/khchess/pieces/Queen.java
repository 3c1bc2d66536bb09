/*
 * Queen piece holding its own colour field, which getColor returns instead of Piece's.
 */
package com.garsano.khchess.pieces;

public class Queen extends Piece {
    int color;
    public Queen(int color){
        this.color = color;
    }
    public Queen(){
        this.color = -1;
    }

   @Override
   public int getColor() {
       return color;
   }
}
