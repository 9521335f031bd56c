package com.brivero.sdk.playable;

import java.util.HashMap;
import java.util.Map;

/**
 * One search hit: its type ("station", "artist", "album", "song") and its attributes (id, name...).
 */
public class SearchResult {
    public String type;
    public Map<String, String> attributes = new HashMap<String, String>();
}
