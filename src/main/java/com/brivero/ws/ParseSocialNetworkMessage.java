package com.brivero.ws;

/**
 * Reads the reply to a message sent to the social networks: its result code, as ParseResponse.
 */
public class ParseSocialNetworkMessage extends ParseResponse {

    public int getStatusCode() {
        return getCode();
    }
}
