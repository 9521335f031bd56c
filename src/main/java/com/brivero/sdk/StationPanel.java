package com.brivero.sdk;

/**
 * A panel of the station screen: its title and the category it shows.
 */
public class StationPanel {
    public String title;
    public StationCategory category;
}
