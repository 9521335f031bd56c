package com.brivero.upgrade;

import com.brivero.ws.ParseResponse;

/**
 * Reads the store's reply to a cancellation: its result code and message, as ParseResponse.
 */
public class ParseCancelResponse extends ParseResponse {

    public CancelResponse getCancelResponse() {
        CancelResponse result = new CancelResponse();
        result.setCode(getCode());
        result.setMessage(getMessage());
        return result;
    }
}
