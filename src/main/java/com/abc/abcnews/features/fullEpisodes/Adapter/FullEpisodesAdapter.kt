/*
 * Shows a possibly null list of episodes in a RecyclerView, one show_item row per episode, each
 * bound by FullEpisodesHolder. A null list counts as empty. Creating any row also hides the
 * progress bar of the hosting FullEpisodesActivity.
 */
package com.abc.abcnews.features.fullEpisodes.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.abc.abcnews.R
import com.abc.abcnews.features.fullEpisodes.Activity.FullEpisodesActivity
import com.abc.abcnews.features.fullEpisodes.Util.EpisodeModel

/**
 * Adapter for Full Episode RecyclerView
 * ------------------------------------------------------------------------------------
 */
class FullEpisodesAdapter(val episodeList: List<EpisodeModel>?) : RecyclerView.Adapter<FullEpisodesHolder>() {

    /**
     * A null list yields zero rows, so onBindViewHolder is never reached with a null list.
     */
    override fun getItemCount() = episodeList?.size ?: 0

    override fun onBindViewHolder(holder: FullEpisodesHolder, position: Int) {
        if (episodeList != null) {
            val episode = episodeList[position]
            holder!!.onBind(episode)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FullEpisodesHolder {
        val context: Context? = parent?.context
        // The spinner goes away as soon as the first row is built; this only happens when the host
        // is a FullEpisodesActivity.
        if (context is FullEpisodesActivity) context.progressBar.visibility = View.GONE
        val view = LayoutInflater.from(context).inflate(R.layout.show_item, parent, false)
        return FullEpisodesHolder(context, view)
    }
}
