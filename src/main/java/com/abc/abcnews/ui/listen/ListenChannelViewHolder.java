/*
 * Base for every row holder in the channel list: the adapter binds each holder with its item,
 * read-more state, position and ReadLessCallback, and calls onDestroy from its own onDestroy.
 */
package com.abc.abcnews.ui.listen;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.abc.abcnews.data.models.PodcastDataInterface;
import com.abc.abcnews.ui.modules.ReadLessCallback;

public abstract class ListenChannelViewHolder extends RecyclerView.ViewHolder {

    public ListenChannelViewHolder(View itemView) {
        super(itemView);
    }

    abstract public void onBindViewHolder(PodcastDataInterface item, ReadMoreState readMoreState, int listPosition, ReadLessCallback readLessCallback);
    abstract public void onDestroy();

}
