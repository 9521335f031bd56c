/*
 * A list row holder that keeps only the base holder's setup from its constructor, and whose bind
 * and destroy callbacks do nothing, so the row shows its inflated layout unchanged.
 */
package com.abc.abcnews.ui.listen;

import android.view.View;

import com.abc.abcnews.data.models.PodcastDataInterface;
import com.abc.abcnews.ui.modules.ReadLessCallback;

public class ListenChannelDefaultViewHolder extends ListenChannelViewHolder {

    public ListenChannelDefaultViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindViewHolder(PodcastDataInterface viewModel, ReadMoreState readMoreState, int position, ReadLessCallback readLessCallback) {

    }

    @Override
    public void onDestroy() {

    }
}
