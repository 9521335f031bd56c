package com.brivero.sdk.ws;

/**
 * The server's answer to a live stream's ping: its status and whether the stream must black out.
 */
public class PingResponse {
    public int status;
    public boolean blackout;
}
