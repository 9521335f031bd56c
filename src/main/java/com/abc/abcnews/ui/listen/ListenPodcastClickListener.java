/*
 * Opens the channel overview screen for one podcast. The podcast's url and ref are read once in
 * the constructor. Each click puts them as "ref" and "url" arguments on a new
 * ListenChannelOverviewFragment, which replaces the listen container and is added to the back
 * stack.
 */
package com.abc.abcnews.ui.listen;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Podcast;

public class ListenPodcastClickListener implements View.OnClickListener {

    private FragmentManager mFragmentManager;
    private String mUrl;
    private String mRef;

    public ListenPodcastClickListener(final FragmentManager fragmentManager, final Podcast podcast) {
        mUrl = podcast.getUrl();
        mRef = podcast.getRef();
        mFragmentManager = fragmentManager;
    }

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
        final ListenChannelOverviewFragment fragment = new ListenChannelOverviewFragment();

        final Bundle arguments = new Bundle();
        arguments.putString("ref", mRef);
        arguments.putString("url", mUrl);

        fragment.setArguments(arguments);

        switchFragment(fragment);
    }

    /**
     * After this, clicks still build the fragment, but switchFragment skips the transaction
     * because the manager is null.
     */
    public void onDestroy() {
        mFragmentManager = null;
    }

}
