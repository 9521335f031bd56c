/*
 * Holds one episode's image, title, resource and video data as a Serializable value.
 */
package com.abc.abcnews.features.fullEpisodes.Util

import com.evtetec.datg.nebula.pluto.model.Video

import java.io.Serializable

/**
 * The video field is the only one that cannot be null.
 */
data class EpisodeModel(val imageUrl: String?, val title: String?, val resourceUrl: String?, val video: Video, val videoPlayerResource: String?, val videoId: String?) : Serializable
