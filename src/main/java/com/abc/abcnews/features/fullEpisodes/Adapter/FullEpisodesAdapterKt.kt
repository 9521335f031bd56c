/*
 * Pixel size of the lock icon drawn on episode durations.
 */
@file:JvmName("FullEpisodesAdapterKt")

package com.abc.abcnews.features.fullEpisodes.Adapter

internal const val SCALED_LOCK_HEIGHT = 40
internal const val SCALED_LOCK_WIDTH = 30
