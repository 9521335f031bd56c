package com.brivero.sdk.playable;

/**
 * Something the radio can play or add to a station: a station, playlist, album, artist or track,
 * known by its id and name.
 */
public abstract class Playable {
    protected String id;
    protected String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
