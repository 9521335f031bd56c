package com.brivero.ws;

/**
 * Reads the store's reply to a provisioning: its result code and message, as ParseResponse.
 */
public class ParseProvisionAccount extends ParseResponse {

    public int getResultCode() {
        return getCode();
    }

    public String getResultMsg() {
        return getMessage();
    }
}
