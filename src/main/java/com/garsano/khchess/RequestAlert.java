package com.garsano.khchess;

/**
 * A play request or its reply, stored under RequestAlert/<receiverEmail>. The email fields carry
 * uids. type is "send", "reply", "leave" or "reset"; a reply's isAccepted is "yes" or "no".
 */
public class RequestAlert {
    private String receiver;
    private String receiverEmail;
    private String sender;
    private String senderEmail;
    private String isAccepted;
    private String type;

    public RequestAlert(String receiver, String receiverEmail, String sender, String senderEmail) {
        this.receiver = receiver;
        this.receiverEmail = receiverEmail;
        this.sender = sender;
        this.senderEmail = senderEmail;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public String getSender() {
        return sender;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public String getIsAccepted() {
        return isAccepted;
    }

    public void setIsAccepted(String isAccepted) {
        this.isAccepted = isAccepted;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
