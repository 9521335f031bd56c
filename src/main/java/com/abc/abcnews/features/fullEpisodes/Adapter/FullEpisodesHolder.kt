/*
 * Binds one episode row: title, description, relative air date, duration badge and thumbnail, plus
 * a tap that either plays the episode or starts sign-in. onBind is the only public entry and calls
 * populateUI, which in turn calls setPlaybackDuration and loadThumbnailView. The context must be
 * non-null when the holder is built. The duration badge and the tap handler further require it to
 * be a FullEpisodesActivity. A scaled lock drawable is made once per holder and reused on every
 * bind.
 */
package com.abc.abcnews.features.fullEpisodes.Adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.abc.abcnews.R
import com.abc.abcnews.features.fullEpisodes.Activity.FullEpisodesActivity
import com.abc.abcnews.features.fullEpisodes.Util.EpisodeModel
import com.abc.abcnews.util.AbcNewsUtil
import com.abc.abcnews.util.NewsItemUtil
import com.evtetec.datg.nebula.pluto.model.Video
import com.squareup.picasso.Picasso

/**
 * Holder class for the Full Episode RecyclerView
 * ------------------------------------------------------------------------------------
 */
class FullEpisodesHolder(val context: Context?, itemView: View) : RecyclerView.ViewHolder(itemView) {

    // UI controls
    private val thumbnailImage = itemView.findViewById<View>(R.id.show_thumbnail_image) as ImageView
    private val title = itemView.findViewById<View>(R.id.show_title) as TextView
    private val descriptionText = itemView.findViewById<View>(R.id.show_description_text) as TextView
    private val publishDate = itemView.findViewById<View>(R.id.show_pub_date) as TextView
    private val playbackDurationText = itemView.findViewById<View>((R.id.show_playback_icon_overlay)) as TextView
    private val onClickView = itemView.findViewById<View>(R.id.show_onclick) as View
    private val saveIcon = itemView.findViewById<View>(R.id.save_follow_bar_save_button) as ImageView
    private val alertIcon = itemView.findViewById<View>(R.id.save_follow_bar_follow_container) as LinearLayout
    /**
     * Built in the constructor, so group_4 must be a BitmapDrawable; it is scaled to 30 by 40
     * pixels (SCALED_LOCK_WIDTH by SCALED_LOCK_HEIGHT).
     */
    private val drawableLock: Drawable = resizeDrawable(context!!.resources.getDrawable(R.drawable.group_4))

    /**
     * With a URL, Picasso shows ic_imageplaceholder_lg until the image arrives; without one, the
     * fixed widget_imgplaceholder_lrg is shown. Both branches stretch the image with FIT_XY.
     */
    private fun loadThumbnailView(imageUrl: String?) {
        if (imageUrl != null) {
            Picasso.with(context).load(imageUrl).placeholder(R.drawable.ic_imageplaceholder_lg).into(thumbnailImage)
            thumbnailImage.scaleType = ImageView.ScaleType.FIT_XY
        } else {
            // Cancelling first stops a load still pending from the row's previous episode from
            // later overwriting the placeholder on this recycled view.
            Picasso.with(context).cancelRequest(thumbnailImage)
            thumbnailImage.setImageResource(R.drawable.widget_imgplaceholder_lrg)
            thumbnailImage.scaleType = ImageView.ScaleType.FIT_XY
        }
    }

    private fun populateUI(episode: EpisodeModel) {
        // These two controls are hidden on every bind, so a recycled row never shows them.
        saveIcon.visibility = View.GONE
        alertIcon.visibility = View.GONE
        if (context is FullEpisodesActivity) context.progressBar.visibility = View.GONE
        val video = episode.video
        title.text = episode.title
        descriptionText.visibility = View.VISIBLE
        descriptionText.text = video.description
        publishDate.text = NewsItemUtil.relativeDate(video.airTime.time, context, false)
        setPlaybackDuration(video)
        loadThumbnailView(episode.imageUrl)
        // A new listener is set on each bind, capturing this row's episode so a recycled view
        // plays the right one.
        onClickView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val context = context as FullEpisodesActivity
                // Sign-in is checked at tap time, whereas the lock icon reflects the state at bind
                // time only.
                if (context.isAuthenticated()) {
                    context.startVideoPlayer(episode)
                } else {
                    context.startAuthentication()
                }
            }
        })
    }

    private fun resizeDrawable(drawable: Drawable?): Drawable {
        val originalBitmap = (drawable as BitmapDrawable).bitmap
        // The result is always 30 by 40, whatever the source's aspect ratio; filter false means no
        // smoothing is applied while scaling.
        val resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, SCALED_LOCK_WIDTH, SCALED_LOCK_HEIGHT, false)
        return BitmapDrawable(context!!.resources, resizedBitmap)
    }

    private fun setPlaybackDuration(video: Video) {
        playbackDurationText.visibility = View.VISIBLE
        // The duration is divided by 1000 before formatting, so 90000 is passed as 90.
        playbackDurationText.text = AbcNewsUtil.getFormattedVideoDuration(video.duration / 1000)
        // The lock or play icon depends on sign-in state at bind time; a later sign-in shows only
        // after the row is bound again.
        if (!(context as FullEpisodesActivity).isAuthenticated()) {
            playbackDurationText.setCompoundDrawablesWithIntrinsicBounds(drawableLock, null, null, null)
        } else {
            playbackDurationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.story_watch_and_read_play_icon, 0, 0, 0)
        }
    }

    fun onBind(episode: EpisodeModel) {
        populateUI(episode)
    }
}
