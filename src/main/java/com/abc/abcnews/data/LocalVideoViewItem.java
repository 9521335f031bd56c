package com.abc.abcnews.data;

/**
 * Denotes an item that can get added to the local video list. This can either be an actual local video,
 * a city name, or a divider.
 */
public interface LocalVideoViewItem {
}
