/*
 * Shows a city's name as a section header row in the local video list. The constructor binds the
 * text view through ButterKnife, and onBind fills it only when the item is a LocalVideoCity.
 */
package com.abc.abcnews.ui.viewHolders;

import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.LocalVideoCity;
import com.abc.abcnews.data.LocalVideoViewItem;
import com.abc.abcnews.views.AbcTextView;

public class LocalVideoCityHeaderViewHolder extends LocalVideoViewHolder {
    @Bind(R.id.local_video_city_header_text)
    AbcTextView mTextView;

    public LocalVideoCityHeaderViewHolder(View v) {
        super(v);
        ButterKnife.bind(this, v);
    }

    public void onBind(LocalVideoViewItem item) {

        // Any other item type, or null, leaves the text unchanged, so a recycled holder keeps the
        // name it last showed.
        if ((item != null) && (item instanceof LocalVideoCity)) {
            mTextView.setText(((LocalVideoCity) item).getName());
        }
    }
}
