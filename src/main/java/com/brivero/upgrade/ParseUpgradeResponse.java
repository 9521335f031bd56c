package com.brivero.upgrade;

import com.brivero.ws.ParseResponse;

/**
 * Reads the store's reply to an upgrade: its result code and message, as ParseResponse.
 */
public class ParseUpgradeResponse extends ParseResponse {

    public UpgradeResponse getUpgradeResponse() {
        UpgradeResponse result = new UpgradeResponse();
        result.setCode(getCode());
        result.setMessage(getMessage());
        return result;
    }
}
