/*
 * Turns each playlist element of the reply into a PlaylistNode, in document order, on top of
 * ParseResponse's code and message handling.
 */
package com.brivero.ws;

import com.brivero.sdk.playable.PlaylistNode;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the listener's playlists: &lt;playlist id= name= image=/&gt;.
 */
public class ParsePlaylistList extends ParseResponse {
    private final List<PlaylistNode> list = new ArrayList<PlaylistNode>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        super.startElement(uri, localName, qName, a);
        // Unlike ParsePlaylist, every playlist element counts, nested ones included. Missing
        // attributes stay null.
        if (qName.equals("playlist")) {
            PlaylistNode node = new PlaylistNode();
            node.playlistId = a.getValue("id");
            node.name = a.getValue("name");
            node.image = a.getValue("image");
            list.add(node);
        }
    }

    /**
     * This is the list being filled, not a copy.
     */
    public List<PlaylistNode> getPlaylistList() {
        return list;
    }
}
