/*
 * Shows a single SearchFragment and acts on the results it reports through SearchFragmentListener.
 * onCreate takes the search term from saved state when the activity is recreated, or from the
 * EXTRA_SEARCH_TERM extra on first start. It then places a new fragment built with that term into
 * main_root under the FRAG_SEARCH tag. onSaveInstanceState finds the fragment by that tag and lets
 * it write into the activity's bundle. onSearchResultSelected turns a chosen result into a web,
 * video or news item screen.
 */
package com.abc.abcnews.ui;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.abc.abcnews.R;
import com.abc.abcnews.data.loader.AbcLoaderHelper;
import com.abc.abcnews.data.table.SearchResult;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.videoPlaylist.VideoPlaylistActivity;

public class SearchActivity extends BaseActivity implements SearchFragment.SearchFragmentListener {

    /**
     * Extra holding the search term this activity starts with.
     */
    public static final String EXTRA_SEARCH_TERM = "extraSearchTerm";
    public static final String FRAG_SEARCH = "SearchFragment";
    /**
     * Bundle key read on restore. This class writes nothing under it itself, so the term comes
     * back only if the fragment saves it in onSaveInstanceState.
     */
    private static final String argSearchTerm = "argSearchTerm";

    private String mSearchTerm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_generic_fragment);

        // Saved state takes priority over the intent; with neither, the term stays null and the
        // fragment is created with null.
        if (savedInstanceState != null) {
            //try to get queries from saved bundle
            //this may be very useful in case of restarts or screen rotation
            mSearchTerm = savedInstanceState.getString(argSearchTerm);
        } else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXTRA_SEARCH_TERM)) {
            mSearchTerm = getIntent().getExtras().getString(EXTRA_SEARCH_TERM);
        }

        SearchFragment sFrag = SearchFragment.newInstance(mSearchTerm);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_root, sFrag, FRAG_SEARCH).commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //track search initiated
        if (savedInstanceState == null) {
            OmnitureTracking.fireSearchInitiated();
        }

        setActionBarTitle(getString(R.string.search_string));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Reads the activity count of the top running task. A count above 1 means there is
                // a screen to go back to; otherwise the main screen is started instead. Both paths
                // then still pass the item on to super.
                if ((((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1).get(0).numActivities) > 1) {
                    onBackPressed();
                } else {
                    //no other activity in this task, open the main screen
                    Intent i = new Intent(SearchActivity.this, SectionsPagerActivity.class);
                    startActivity(i);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //delegate backing up the children
        Fragment curr = getSupportFragmentManager().findFragmentByTag(FRAG_SEARCH);
        if (curr != null) {
            // The fragment writes into the same bundle as the activity, so its keys share one
            // namespace with the activity's keys.
            curr.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSearchResultSelected(SearchResult r) {
        Intent intent;
        // The checks run in order. A guid of 0 makes the result a link whatever its type, only
        // nonzero guids reach the type tests, and any type other than VIDEO or IMAGE opens as a
        // story.
        if (r.guid == 0) {
            //its a link
            intent = new Intent(SearchActivity.this, WebViewActivity.class);
            intent.putExtra("UrlFromLinkClick", r.link);
            startActivity(intent);
        } else if (r.type.equals(SearchResult.ResultType.VIDEO)) {
            //it's a video
            intent = VideoPlaylistActivity.getStartIntentToDownloadNewsItem(this, r.guid);
            startActivity(intent);
        } else if (r.type.equals(SearchResult.ResultType.IMAGE)) {
            //it's a slideshow.
            Slideshow imgItem = Slideshow.parseFromSearchResult(r);
            // The slideshow is stored through AbcLoaderHelper before NewsItemActivity is started.
            // That activity receives the slideshow's own guid rather than r.guid.
            AbcLoaderHelper.parseAndSaveSlideshowItem(this, imgItem);

            intent = new Intent(SearchActivity.this, NewsItemActivity.class);
            intent.putExtra("extraNewsItemGuid", imgItem.getGuidLong());
            startActivity(intent);
        } else {
            //its a story
            intent = new Intent(SearchActivity.this, NewsItemActivity.class);
            intent.putExtra("extraNewsItemGuid", r.guid);
            startActivity(intent);
        }
    }
}
