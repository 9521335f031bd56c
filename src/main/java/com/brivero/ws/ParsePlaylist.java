/*
 * Builds one Playlist from a SAX parse. The first playlist element creates it, later track
 * elements become its tracks through ParseSongTracks.newTrack, and the description is set when
 * that element ends.
 */
package com.brivero.ws;

import com.brivero.sdk.playable.Playlist;

import org.xml.sax.Attributes;

/**
 * Reads a playlist: &lt;playlist id= name= image= cachetoken= lmtime=&gt;&lt;description&gt;text
 * &lt;/description&gt;&lt;track .../&gt;...&lt;/playlist&gt; (tracks as ParseSongTracks reads them).
 */
public class ParsePlaylist extends ParseResponse {
    private Playlist playlist;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        // A repeated or nested playlist element is ignored, so tracks keep going to the first
        // playlist.
        if (qName.equals("playlist") && playlist == null) {
            playlist = new Playlist();
            playlist.setId(a.getValue("id"));
            playlist.setName(a.getValue("name"));
            playlist.artUrl = a.getValue("image");
            playlist.setCacheToken(a.getValue("cachetoken"));
            playlist.setLastModifiedTime(a.getValue("lmtime"));
        } else if (qName.equals("track") && playlist != null) {
            // Track elements that come before any playlist element are dropped.
            playlist.getTracks().add(ParseSongTracks.newTrack(a));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        super.endElement(uri, localName, qName);
        if (qName.equals("description") && playlist != null) {
            // text() is the description's trimmed text.
            playlist.setDescription(text());
        }
    }

    public Playlist getPlaylist() {
        // Null if no playlist element was seen.
        return playlist;
    }
}
