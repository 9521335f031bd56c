/*
 * Callback that receives one fetched NewsItem.
 */
package com.abc.abcnews.data.network;

import com.abc.abcnews.data.table.NewsItem;

public interface ReturnNewsItemCallback {

    public void onFetchReturn(NewsItem newsItem);
}
