/*
 * Callback told when a live blog module has content to show.
 */
package com.abc.abcnews.ui.modules;

public interface LiveBlogAvailableListener {
    void liveBlogAvailable(LiveBlogModule liveBlogModule, boolean needRefresh);
}
