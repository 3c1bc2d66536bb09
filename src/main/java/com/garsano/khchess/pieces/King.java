/*
 * King piece holding its own colour field, which getColor returns instead of Piece's.
 */
package com.garsano.khchess.pieces;

public class King extends Piece {
    int color;
    public King(int color){
        this.color = color;
    }
    public King(){
        this.color = -1;
    }

   @Override
   public int getColor() {
       return color;
   }
}
