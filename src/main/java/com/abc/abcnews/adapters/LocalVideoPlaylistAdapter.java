package com.abc.abcnews.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.data.LocalVideoItemWrapper;
import com.abc.abcnews.data.table.LocalVideoItem;
import com.abc.abcnews.ui.sections.LocalVideoPlaylistShiftedCallback;
import com.abc.abcnews.ui.viewHolders.LocalVideoModuleViewHolder;
import com.abc.abcnews.ui.views.LocalVideoItemActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The local video playlist under the player: the videos that follow the playing one, in playing
 * order. The host takes the playing video off the front of the list and puts it back before each
 * shift, so the list always wraps around to the videos already seen.
 */
public class LocalVideoPlaylistAdapter extends RecyclerView.Adapter<LocalVideoModuleViewHolder> {

    private Context mContext;
    private LocalVideoPlaylistShiftedCallback mShiftedCallback;
    private List<LocalVideoItem> mPlaylistItems = new ArrayList<>();

    /**
     * The host is both the context for the rows and the callback told about each shift.
     */
    public LocalVideoPlaylistAdapter(LocalVideoItemActivity host) {
        mContext = host;
        mShiftedCallback = host;
    }

    /**
     * Puts a video back at the head of the list. Null is ignored.
     */
    public void addToFront(LocalVideoItem item) {
        if (item != null) {
            mPlaylistItems.add(0, item);
            notifyItemInserted(0);
        }
    }

    @Override
    public int getItemCount() {
        return mPlaylistItems.size();
    }

    @Override
    public void onBindViewHolder(LocalVideoModuleViewHolder holder, int position) {
        holder.onBind(new LocalVideoItemWrapper(mPlaylistItems.get(position), null));
    }

    @Override
    public LocalVideoModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.module_headline_list_item, parent, false);
        final LocalVideoModuleViewHolder holder = new LocalVideoModuleViewHolder(view, false);
        holder.setItemOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // The playing video goes back in front of this row first, so the tapped row is
                // one further along: tapping row 0 advances by 1.
                if (position != RecyclerView.NO_POSITION) {
                    shift(position + 1);
                }
            }
        });
        return holder;
    }

    /**
     * Takes the head of the list off and returns it, or returns null when the list is empty.
     */
    public LocalVideoItem removeFromFront() {
        if (mPlaylistItems.isEmpty()) {
            return null;
        }
        LocalVideoItem item = mPlaylistItems.remove(0);
        notifyItemRemoved(0);
        return item;
    }

    /**
     * Replaces the playlist with a copy of the given videos. Null leaves it empty.
     */
    public void setPlaylistItems(List<LocalVideoItem> items) {
        mPlaylistItems = new ArrayList<>();
        if (items != null) {
            mPlaylistItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Advances the playlist by count videos. The playing video is put back at the head, the head
     * count videos move to the end in order, and the host then takes the new head as the video to
     * play. For [B, C, D] playing A, shift(1) gives [B, C, D, A] and the host plays B.
     */
    public void shift(int count) {
        mShiftedCallback.addCurrentRenditionToList();

        int size = mPlaylistItems.size();
        if (size > 0) {
            for (int i = 0; i < count % size; i++) {
                mPlaylistItems.add(mPlaylistItems.remove(0));
            }
        }
        notifyDataSetChanged();

        mShiftedCallback.playlistShifted();
    }
}
