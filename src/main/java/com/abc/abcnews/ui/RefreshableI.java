package com.abc.abcnews.ui;

/**
 * Implemented by components that can be refreshed.
 */
public interface RefreshableI {
    /**
     * Takes no arguments and returns nothing, so each implementer decides what it reloads.
     */
    public void refresh();
}
