/*
 * Holds one chat message: its text, the sender's and receiver's names and emails, a creation time
 * in epoch milliseconds, and two board positions, fromposition and topositon, which stay 0 until
 * they are set. Every field has a plain getter and setter, and no value is checked.
 */
package com.garsano.khchess;

import java.util.Date;

public class ChatMessage {
    private String messageText;
    private String messageUser;
    private String messageReceiver;
    private String messageReceiverEmail;
    private String messageUserEmail;

    private long messageTime;
    private int fromposition=0;
    private int topositon=0;

    public int getFromposition() {
        return fromposition;
    }

    public void setFromposition(int fromposition) {
        this.fromposition = fromposition;
    }

    public int getTopositon() {
        return topositon;
    }

    public void setTopositon(int topositon) {
        this.topositon = topositon;
    }

    /**
     * Every string stays null and messageTime stays 0 here, so the time remains 0 unless
     * setMessageTime is called.
     */
    public ChatMessage() {

    }

    /**
     * The receiver's name and email stay null. The time is read from the device clock when the
     * object is built.
     */
    public ChatMessage(String messageText, String messageUser, String messageUserEmail) {
        this.messageText = messageText;
        this.messageUser = messageUser;
        this.messageUserEmail=messageUserEmail;

        // Initialize to current time
        messageTime = new Date().getTime();
    }

    public String getMessageUserEmail() {
        return messageUserEmail;
    }

    public void setMessageUserEmail(String messageUserEmail) {
        this.messageUserEmail = messageUserEmail;
    }

    public String getMessageReceiver() {
        return messageReceiver;
    }

    public void setMessageReceiver(String messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    public String getMessageReceiverEmail() {
        return messageReceiverEmail;
    }

    public void setMessageReceiverEmail(String messageReceiverEmail) {
        this.messageReceiverEmail = messageReceiverEmail;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageUser() {
        return messageUser;
    }

    public void setMessageUser(String messageUser) {
        this.messageUser = messageUser;
    }

    public long getMessageTime() {
        return messageTime;
    }

    /**
     * This overwrites the time that the three-argument constructor took from the clock.
     */
    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }
}
