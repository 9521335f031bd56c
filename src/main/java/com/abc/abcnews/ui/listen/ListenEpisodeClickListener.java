/*
 * Opens the episode player screen when an episode row is clicked. onClick packs channel and
 * episode details into a ListenEpisodeFragment's arguments, swaps that fragment into the listen
 * container on the back stack, and fires a podcast-start tracking call with the channel title. The
 * fragment manager is held until onDestroy clears it.
 */
package com.abc.abcnews.ui.listen;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.abc.abcnews.R;
import com.abc.abcnews.data.models.PodcastChannel;
import com.abc.abcnews.data.models.PodcastEpisode;
import com.abc.abcnews.tracking.OmnitureTracking;

public class ListenEpisodeClickListener implements View.OnClickListener {

    private FragmentManager mFragmentManager;
    private PodcastEpisode mEpisode;
    private PodcastChannel mChannel;

    public ListenEpisodeClickListener(final FragmentManager fragmentManager, final PodcastChannel channel, final PodcastEpisode episode) {
        mFragmentManager = fragmentManager;
        mEpisode = episode;
        mChannel = channel;
    }

    /**
     * Replaces whatever is in listen_fragment_container and pushes the change on the back stack,
     * so Back returns to the previous listen screen. Once onDestroy has nulled the manager this
     * does nothing, though onClick still fires the tracking call.
     */
    private void switchFragment(final ListenFragment fragment) {
        if (mFragmentManager != null) {
            final FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.listen_fragment_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        final ListenEpisodeFragment fragment = new ListenEpisodeFragment();

        final Bundle arguments = new Bundle();

        // These keys must match the ones ListenEpisodeFragment reads in onCreateView. The
        // thumbnail comes from the channel, not the episode.
        arguments.putString("channel_ref", mChannel.getRef());
        arguments.putString("channel_name", mChannel.getTitle());
        arguments.putString("episode_name", mEpisode.getTitle());
        arguments.putString("thumbnail_url", mChannel.getThumbnailUrl());
        arguments.putString("audio_file", mEpisode.getAudioFileUrl());

        fragment.setArguments(arguments);

        switchFragment(fragment);
        OmnitureTracking.firePodcastStart(mChannel.getTitle());
    }

    public void onDestroy() {
        mFragmentManager = null;
    }
}
