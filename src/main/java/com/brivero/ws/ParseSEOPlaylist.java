package com.brivero.ws;

/**
 * Reads the playlist a search-engine name stands for, in the form ParsePlaylist reads.
 */
public class ParseSEOPlaylist extends ParsePlaylist {

    public ParseSEOPlaylist(WebServices webServices) {
    }
}
