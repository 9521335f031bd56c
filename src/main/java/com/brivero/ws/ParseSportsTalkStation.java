package com.brivero.ws;

/**
 * Reads a sports talk station: the server gives it in the station form ParseNewsStation reads.
 */
public class ParseSportsTalkStation extends ParseNewsStation {
}
