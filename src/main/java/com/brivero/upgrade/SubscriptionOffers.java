package com.brivero.upgrade;

/**
 * The store's subscription offers for the account: its result code and message.
 */
public class SubscriptionOffers {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
