/*
 * Base chess piece with an image resource, a colour and move flags, which can be written to an
 * Android Parcel. writeToParcel puts the runtime class name first; CREATOR reads that name,
 * restores the fields through the protected Parcel constructor, then builds the named subclass by
 * reflection and copies the fields onto it.
 */
package com.garsano.khchess.pieces;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsano.khchess.R;

/*
  ตัวหมาก
 *      IMG  -  รูป
 *  color = -1 if empty
 */
public class Piece implements Parcelable {
    int img = R.drawable.empty;
    int color = -1;
    /**
     * Not written to the parcel, so it comes back false after a round trip.
     */
    public boolean isPossbleLocation = false;
    public byte isLocked = 0;
    public byte isFirstMoved = 1;
    public Piece(int color){
        this.color = color;
    }
    public Piece(int img,int color) {
        this.img = img;
        this.color = color;
    }

    public int getImg() {
        return img;
    }

    public void setImg(int img) {
        this.img = img;
    }

    public int getColor() {
        return color;
    }

    public Piece(){
        this.color = -1;
        img = R.drawable.empty;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeInt(this.img);
        // Uses getColor rather than the field, so a subclass that holds its own colour field
        // writes that value.
        dest.writeInt(getColor());
        dest.writeByte(this.isLocked);
        dest.writeByte(this.isFirstMoved);
        // Written for every piece, 1 only for a promoted Pawn, so the reader can always consume it
        // after the shared fields.
        dest.writeByte((byte) (this instanceof Pawn && ((Pawn) this).isPromoted ? 1 : 0));
    }

    protected Piece(Parcel in) {
        // Reads in the order writeToParcel wrote them after the class name; changing one side
        // alone misaligns every later read.
        this.img = in.readInt();
        this.color = in.readInt();
        this.isLocked = in.readByte();
        this.isFirstMoved = in.readByte();
    }

    /**
     * Rebuilds the written subclass through its colour constructor, with the image, the flags and
     * a pawn's promotion.
     */
    public static final Creator<Piece> CREATOR = new Creator<Piece>() {
        @Override
        public Piece createFromParcel(Parcel source) {
            String type = source.readString();
            Piece read = new Piece(source);
            boolean isPromoted = source.readByte() == 1;
            try {
                // Needs a public constructor taking an int colour on the named class; if that
                // constructor or the class is missing, the reflective failure becomes an
                // IllegalStateException.
                Piece piece = (Piece) Class.forName(type).getConstructor(int.class).newInstance(read.color);
                piece.img = read.img;
                piece.isLocked = read.isLocked;
                piece.isFirstMoved = read.isFirstMoved;
                if (piece instanceof Pawn) {
                    ((Pawn) piece).isPromoted = isPromoted;
                }
                return piece;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Piece[] newArray(int size) {
            return new Piece[size];
        }
    };
}
