/*
 * Shows the player for one episode and hands playback to PodcastPlayerService. onCreateView reads
 * the episode details from the arguments, wires the play, rewind and forward buttons, and builds
 * the message handler around the player views. onActivityCreated then starts the service with
 * those details and a Messenger on that handler. onDestroy tells the service to drop the player
 * messenger and releases the handler.
 */
package com.abc.abcnews.ui.listen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.handlers.PodcastPlayerServiceMessageHandler;
import com.abc.abcnews.service.PodcastPlayerService;
import com.abc.abcnews.views.AbcTextView;
import com.squareup.picasso.Picasso;

public class ListenEpisodeFragment extends ListenFragment {

    /**
     * Extra key for the reply Messenger. It differs from
     * ListenPodcastListFragment.EXTRA_KEY_MESSENGER, which the list screen uses for its own
     * Messenger.
     */
    public static final String EXTRA_KEY_MESSENGER = "messenger";

    @Bind(R.id.listen_player_button_play)
    ImageButton mPlayButton;
    @Bind(R.id.listen_player_thumbnail)
    ImageView mThumbnailImageView;
    @Bind(R.id.listen_episode_player_episode_name)
    AbcTextView mEpisodeNameTextView;
    @Bind(R.id.listen_player_button_rewind)
    ImageButton mRewindButton;
    @Bind(R.id.listen_player_button_forward)
    ImageButton mForwardButton;
    @Bind(R.id.listen_player_seek_bar)
    SeekBar mSeekBar;
    @Bind(R.id.listen_player_position)
    AbcTextView mSeekBarPosition;
    @Bind(R.id.listen_player_duration)
    AbcTextView mSeekBarDuration;

    private PodcastPlayerServiceMessageHandler mMessageHandler;
    private String mChannelRef;
    private String mEpisodeName;
    private String mChannelName;
    private String mThumbnailUrl;
    private String mAudioFileUrl;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView in the fragment lifecycle, so the detail fields and
        // mMessageHandler used below are already set. Any detail whose argument was absent is sent
        // as a null extra.
        super.onActivityCreated(savedInstanceState);

        Intent intent = new Intent(getContext(), PodcastPlayerService.class)
                .putExtra("channel_ref", mChannelRef)
                .putExtra("episode_name", mEpisodeName)
                .putExtra("channel_name", mChannelName)
                .putExtra("thumbnail_url", mThumbnailUrl)
                .putExtra("audio_file", mAudioFileUrl)
                .putExtra(EXTRA_KEY_MESSENGER, new Messenger(mMessageHandler));
        getActivity().startService(intent);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_listen_episode_player, container, false);
        ButterKnife.bind(this, view);

        // Without arguments every detail field stays null, and those nulls are later passed on to
        // the service.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            mChannelRef = arguments.getString("channel_ref");
            mChannelName = arguments.getString("channel_name");
            mEpisodeName = arguments.getString("episode_name");
            mThumbnailUrl = arguments.getString("thumbnail_url");
            mAudioFileUrl = arguments.getString("audio_file");
        }

        final ListenPlayerPlayButtonClickListener playButtonClickListener = new ListenPlayerPlayButtonClickListener();
        mPlayButton.setOnClickListener(playButtonClickListener);

        // The handler gets the play button, seek bar and both time labels, plus the very listener
        // set on the button above. A single ListenPlayerPlayButtonClickListener instance is
        // therefore shared between the button and the handler.
        mMessageHandler = new PodcastPlayerServiceMessageHandler(getActivity(), mPlayButton, mSeekBar, mSeekBarPosition, mSeekBarDuration, playButtonClickListener);

        // Rewind and forward differ only by the fixed command code each listener sends to the
        // service on every click.
        mRewindButton.setOnClickListener(new ListenPlayerSeekButtonClickListener(PodcastPlayerService.COMMAND_SEEK_REWIND));
        mForwardButton.setOnClickListener(new ListenPlayerSeekButtonClickListener(PodcastPlayerService.COMMAND_SEEK_FORWARD));

        // fit and centerCrop scale the image to fill the thumbnail view's bounds, cropping the
        // overflow. The placeholder shows until loading completes.
        Picasso.with(view.getContext()).load(mThumbnailUrl).placeholder(R.drawable.ic_imageplaceholder_lg).fit().centerCrop().into(mThumbnailImageView);
        mEpisodeNameTextView.setText(mEpisodeName);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Sends COMMAND_DESTROY_PLAYER_MESSENGER to the service when this screen is destroyed, then releases the
        // handler.
        final Intent intent = new Intent(getContext(), PodcastPlayerService.class).putExtra("com.abcnews.podcast.extra.key.command", PodcastPlayerService.COMMAND_DESTROY_PLAYER_MESSENGER);
        getActivity().startService(intent);

        mMessageHandler.onDestroy();
    }
}
