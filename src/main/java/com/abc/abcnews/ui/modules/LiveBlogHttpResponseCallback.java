/*
 * Callback that receives the result of a live blog fetch.
 */
package com.abc.abcnews.ui.modules;

import com.abc.abcnews.data.table.LiveBlog;

public interface LiveBlogHttpResponseCallback {
    void onLiveBlogDataAvailable(LiveBlog liveBlogData);
}
