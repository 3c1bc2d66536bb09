package com.garsano.khchess;

/**
 * A notice (check, win, draw, counting) for the other player, stored under
 * oukkingnoti/<receiver>, where receiver is that player's uid.
 */
public class OukKingNoti {
    private String message;
    private String receiver;

    public OukKingNoti(String message, String receiver) {
        this.message = message;
        this.receiver = receiver;
    }

    public String getMessage() {
        return message;
    }

    public String getReceiver() {
        return receiver;
    }
}
