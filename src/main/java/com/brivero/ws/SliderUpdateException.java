package com.brivero.ws;

/**
 * The server refused a slider change; the message and nag are its words for the listener.
 */
public class SliderUpdateException extends Exception {
    private final String mNag;

    public SliderUpdateException(String message, String nag) {
        super(message);
        mNag = nag;
    }

    public String getNag() {
        return mNag;
    }
}
