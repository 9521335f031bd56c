package com.brivero.ws;

/**
 * Reads a sports station: the server gives it in the station form ParseNewsStation reads.
 */
public class ParseSportsStation extends ParseNewsStation {
}
