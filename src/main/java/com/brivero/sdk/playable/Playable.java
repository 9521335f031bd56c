package com.brivero.sdk.playable;

/**
 * Something the radio can play or add to a station: a station, playlist, album, artist or track,
 * known by its id and name.
 */
public abstract class Playable {
    protected String id;
    protected String name;
    protected int intId;
    protected String artFile;
    protected String cacheToken;
    protected String description;
    protected String lastModifiedTime;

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

    /**
     * The catalogue's number for it (albums, artists, tracks).
     */
    public int getIntId() {
        return intId;
    }

    public void setIntId(int intId) {
        this.intId = intId;
    }

    /**
     * The local file of its art, once fetched.
     */
    public String getArtFile() {
        return artFile;
    }

    public void setArtFile(String artFile) {
        this.artFile = artFile;
    }

    /**
     * The version of its art on the image server.
     */
    public String getCacheToken() {
        return cacheToken;
    }

    public void setCacheToken(String cacheToken) {
        this.cacheToken = cacheToken;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * Takes every field of other, a fuller copy of the same kind (as fetched again).
     */
    protected void fill(Playable other) {
        if (other == null) {
            return;
        }
        for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(this, f.get(other));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
