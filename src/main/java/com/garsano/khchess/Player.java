/*
 * Holds one player's name, id fields, availability and selection flags, a color, and the remaining
 * piece counts, starting at 2 rooks, 2 bishops, 2 knights and 8 pawns. It can be written to and
 * read from a Parcel for passing between components. MainActivity also writes it as the record
 * under users, and when reading back it takes only the player, email and valable fields, with root
 * taken from the node key.
 */
package com.garsano.khchess;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class Player implements Parcelable {
  private int numRookRemaining = 2;
    private int numBishopRemaining = 2;
    private int numKnightRemaining = 2;

    public int getNumRookRemaining() {
        return numRookRemaining;
    }

    public void setNumRookRemaining(int numRookRemaining) {
        this.numRookRemaining = numRookRemaining;
    }

    public int getNumBishopRemaining() {
        return numBishopRemaining;
    }

    public void setNumBishopRemaining(int numBishopRemaining) {
        this.numBishopRemaining = numBishopRemaining;
    }

    public int getNumKnightRemaining() {
        return numKnightRemaining;
    }

    public void setNumKnightRemaining(int numKnightRemaining) {
        this.numKnightRemaining = numKnightRemaining;
    }

    public int getNumPawnRemaining() {
        return numPawnRemaining;
    }

    public void setNumPawnRemaining(int numPawnRemaining) {
        this.numPawnRemaining = numPawnRemaining;
    }

    private int numPawnRemaining = 8;

    private String player=null;
    private String email=null;
    /**
     * The no-argument constructor starts the player available and yellow; MainActivity's users
     * reader builds players with it.
     */
    public Player() {
        this.isValable = true;
        this.player_color= Color.YELLOW;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    /**
     * Node key, the user's uid in MainActivity; an empty string rather than null by default.
     */
    private String root="";
    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other garbles every field after the change.
     */
    protected Player(Parcel in) {
        numRookRemaining= in.readInt();
        numBishopRemaining = in.readInt();
        numKnightRemaining = in.readInt();
        numPawnRemaining = in.readInt();
        player_color = in.readInt();
        root= in.readString();
        player = in.readString();
        email = in.readString();
        isValable = in.readByte() == 1;
        isSlected = in.readByte() == 1;
    }

    /**
     * The second argument goes into email; MainActivity passes the uid here.
     */
    public Player(String playerName, String email) {
        this.player = playerName;
        this.email  = email;
        isValable = true;
        this.player_color = Color.YELLOW;
    }

    public static final Creator<Player> CREATOR = new Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };

    public boolean isValable() {
        return isValable;
    }

    public void setValable(boolean valable) {
        isValable = valable;
    }

    /**
     * Both constructors set this to true, so false comes only from setValable or a parcel.
     */
    private boolean isValable =false;
    public int getPlayer_color() {
        return player_color;
    }

    public void setPlayer_color(int player_color) {
        this.player_color = player_color;
    }

    private int player_color;
    public String getPlayer() {
        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSlected() {
        return isSlected;
    }

    public void setSlected(boolean slected) {
        isSlected = slected;
    }

    private boolean isSlected=false;

    /**
     * Each boolean is written as one byte, 1 for true, matching the == 1 test on reading.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(numRookRemaining);
        dest.writeInt(numBishopRemaining);
        dest.writeInt(numKnightRemaining);
        dest.writeInt(numPawnRemaining);
        dest.writeInt(player_color);
        dest.writeString(root);
        dest.writeString(player);
        dest.writeString(email);
        dest.writeByte((byte) (isValable ? 1 : 0));
        dest.writeByte((byte) (isSlected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
