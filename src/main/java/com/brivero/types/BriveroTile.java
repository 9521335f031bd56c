package com.brivero.types;

/**
 * A station's thumbnail: the station id, its image file and whether it was on the device already.
 */
public class BriveroTile {
    public String id;
    public String file;
    public boolean local;
}
