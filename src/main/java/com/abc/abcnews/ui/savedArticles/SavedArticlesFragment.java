/*
 * Shows the user's saved articles in a list, loading them through a CursorLoader over the
 * saved-item and news-item join URI and switching to an empty-state message when there are none.
 * onCreateView finds the views, and onActivityCreated attaches the layout manager, the adapter and
 * the divider decoration. onResume restarts the loader and registers a broadcast receiver that
 * redraws rows on follow/unfollow updates; onPause unregisters it. A content observer registered
 * in onStart restarts the loader on saved-item changes while the hosting pager activity is in the
 * foreground, and onDestroy unregisters it.
 */
package com.abc.abcnews.ui.savedArticles;

import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.SavedNewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.handlers.CustomAttributeFollowedReceiver;
import com.abc.abcnews.ui.BaseFragment;
import com.abc.abcnews.ui.PagerListener;
import com.abc.abcnews.ui.SectionsPagerActivity;
import com.abc.abcnews.views.AbcTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SavedArticlesFragment extends BaseFragment
                                   implements LoaderManager.LoaderCallbacks<Cursor>,
                                              PagerListener {

    /**
     * Action the follow/unfollow receiver is registered for in onResume.
     */
    public static final String CUSTOM_ATTRIBUTE_UPDATE = "CUSTOM_ATTRIBUTE_UPDATE";
    public static final int INTENT_FILTER_PRIORITY_VALUE = 1;

    /**
     * The same id is used by restartLoader and getLoader, so both calls address this one loader.
     */
    private static final int LOADER_SAVED_NEWS_ITEMS = 1;

    private RecyclerView mSavedArticlesRecyclerView;
    private SavedArticlesRecyclerViewAdapter mSavedArticlesRecyclerViewAdapter;
    private RelativeLayout mNoSavedArticlesView;

    /**
     * Replaced with a new list on every restartLoader, filled by onLoadFinished, and set to null
     * when the loader resets; the adapter keeps this same reference after an update.
     */
    private ArrayList<NewsItem> mSavedNewsItems;

    private CustomAttributeFollowedReceiver mCustomAttributeChangeReceiver;
    private SavedNewsItemsContentObserver mSavedNewsItemsContentObserver;

    public static Fragment newInstance() {
        return new SavedArticlesFragment();
    }

    /**
     * Html.fromHtml turns the string resource's markup into styled text; this runs each time the
     * empty view is shown.
     */
    private void setTextForNoSavedArticlesView() {
        AbcTextView noSectionArticlesTextView = (AbcTextView) mNoSavedArticlesView.findViewById(R.id.empty_page_message_text_view);
        noSectionArticlesTextView.setText(Html.fromHtml(getResources().getString(R.string.saved_articles_empty_message_with_html)));
    }

    /*******************************************************************************************************************
     *
     * FragmentLifeCycle Methods
     *
     ******************************************************************************************************************/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so the RecyclerView field is already set
        // here.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mSavedArticlesRecyclerView.setLayoutManager(layoutManager);

        // The Section exists only to carry a title and short title; the adapter passes it to every
        // view holder it creates.
        Section savedArticles = new Section();
        savedArticles.setTitle(getString(R.string.saved_articles));
        savedArticles.setShortTitle(getString(R.string.saved_articles));

        mSavedArticlesRecyclerViewAdapter = new SavedArticlesRecyclerViewAdapter(getContext(), savedArticles);
        mSavedArticlesRecyclerView.setAdapter(mSavedArticlesRecyclerViewAdapter);

        ArticlesListRecyclerViewItemDecorator savedArticlesRecyclerViewItemDecorator = new ArticlesListRecyclerViewItemDecorator(getContext());
        mSavedArticlesRecyclerView.addItemDecoration(savedArticlesRecyclerViewItemDecorator);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is created once and reused by each register/unregister pair in onResume and
        // onPause; the null check skips a refresh while the adapter is not yet built.
        mCustomAttributeChangeReceiver = new CustomAttributeFollowedReceiver() {
            @Override
            protected void onFollowUnfollowUpdate() {
                if (mSavedArticlesRecyclerViewAdapter != null) {
                    mSavedArticlesRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /*******************************************************************************************************************
     *    Cursor Loader Interface Implementation Methods
     ******************************************************************************************************************/
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection, selection, arguments and sort order ask the provider for all columns of
        // all rows in its default order.
        return new CursorLoader(getActivity(),
                                SavedNewsItem.SAVED_NEWS_ITEM_TABLE_NEWS_ITEM_JOIN_URI,
                                null,
                                null,
                                null,
                                null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_saved_articles, container, false);
        mSavedArticlesRecyclerView = (RecyclerView) view.findViewById(R.id.saved_articles_recycler_view);
        mNoSavedArticlesView = (RelativeLayout) view.findViewById(R.id.empty_page_message_container);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the adapter's context means it no longer holds the activity context once the
        // fragment is destroyed.
        if (mSavedArticlesRecyclerViewAdapter != null) {
            mSavedArticlesRecyclerViewAdapter.setContextToNull();
        }

        // The observer registered in onStart is released here rather than in onStop, so it stays
        // registered while the fragment is stopped.
        unregisterContentObserver();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mSavedNewsItems = null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves both the list and the views unchanged.
        if (data != null) {
            // Clearing first means a repeated delivery from the same loader replaces the rows
            // instead of appending to them.
            mSavedNewsItems.clear();

            // A closed or empty cursor leaves the list empty, which then shows the empty-state
            // view.
            if (!data.isClosed() && data.getCount() > 0) {
                data.moveToFirst();

                while (!data.isAfterLast()) {
                    NewsItem articleWithSavedTimestamp = NewsItem.readFromCursor(data, null);

                    // contains uses NewsItem.equals, so equal rows are kept once and the first
                    // occurrence keeps its place; rows A, B, A yield [A, B].
                    if (!mSavedNewsItems.contains(articleWithSavedTimestamp)) {
                        mSavedNewsItems.add(articleWithSavedTimestamp);
                    }
                    data.moveToNext();
                }
            }

            if (mSavedArticlesRecyclerViewAdapter != null) {
                mSavedArticlesRecyclerViewAdapter.updateSavedArticleList(mSavedNewsItems);
            }
            // The toggle reads the adapter's item count, so it must run after the adapter has
            // received the new list.
            toggleEmptySavedArticleView();
        }
    }

    /*******************************************************************************************************************
     *    PAGER LISTENER IMPLEMENTATION
     ******************************************************************************************************************/
    @Override
    public void onPagedAway() {

    }

    /**
     * Both pager callbacks do nothing; the list is refreshed by onResume and by the content
     * observer instead.
     */
    @Override
    public void onPagedTo(boolean gotoLeft) {

    }

    @Override
    public void onPause() {
        super.onPause();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on the registration in onResume.
        getActivity().unregisterReceiver(mCustomAttributeChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads the list from scratch.
        restartLoader();

        IntentFilter customAttributeChangeIntentFilter = new IntentFilter(CUSTOM_ATTRIBUTE_UPDATE);
        // The priority only affects ordering among receivers of an ordered broadcast.
        customAttributeChangeIntentFilter.setPriority(INTENT_FILTER_PRIORITY_VALUE);
        getActivity().registerReceiver(mCustomAttributeChangeReceiver, customAttributeChangeIntentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The registration is skipped when an observer already exists, so repeated onStart calls
        // do not register it twice.
        registerContentObserver();
    }

    /*******************************************************************************************************************
     *
     * Content Observer Methods
     *
     ******************************************************************************************************************/
    public void registerContentObserver() {
        if (mSavedNewsItemsContentObserver == null) {
            // onChange is delivered through the handler from getHandler(), and the observer holds
            // the fragment only weakly.
            mSavedNewsItemsContentObserver = new SavedNewsItemsContentObserver(getHandler(), this);

            // With notifyForDescendants false, only notifications for exactly this URI trigger the
            // observer, not those for URIs below it.
            getActivity().getContentResolver().registerContentObserver(SavedNewsItem.CONTENT_URI,
                                                                       false,
                                                                       mSavedNewsItemsContentObserver);
        }
    }

    protected void restartLoader() {
        // Because the list is new, the adapter sees a different reference in
        // updateSavedArticleList and clears its previous list before taking this one.
        mSavedNewsItems = new ArrayList<>();
        getLoaderManager().restartLoader(LOADER_SAVED_NEWS_ITEMS, null, this);
        // forceLoad makes the freshly created CursorLoader run its query immediately.
        getLoaderManager().getLoader(LOADER_SAVED_NEWS_ITEMS).forceLoad();
    }

    /**
     * Does nothing until both views and the adapter exist; with 0 items, the message is filled in,
     * the list is hidden with GONE and the message container is shown.
     */
    public void toggleEmptySavedArticleView() {
        if (mSavedArticlesRecyclerViewAdapter != null && mNoSavedArticlesView != null) {
            if (mSavedArticlesRecyclerViewAdapter.getItemCount() != 0) {
                mSavedArticlesRecyclerView.setVisibility(View.VISIBLE);
                mNoSavedArticlesView.setVisibility(View.GONE);
            } else {
                setTextForNoSavedArticlesView();
                mSavedArticlesRecyclerView.setVisibility(View.GONE);
                mNoSavedArticlesView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void unregisterContentObserver() {
        if (mSavedNewsItemsContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mSavedNewsItemsContentObserver);

            // Nulling the field lets a later registerContentObserver create a new observer and
            // makes a second unregister a no-op.
            mSavedNewsItemsContentObserver = null;
        }
    }

    /**
     * A static nested class with a WeakReference keeps the registered observer from holding the
     * fragment in memory.
     */
    private static class SavedNewsItemsContentObserver extends ContentObserver {

        WeakReference<SavedArticlesFragment> weakSavedArticlesFragment;

        public SavedNewsItemsContentObserver(Handler handler,
                                             SavedArticlesFragment savedArticlesFragment) {
            super(handler);

            weakSavedArticlesFragment = new WeakReference<>(savedArticlesFragment);
        }

        @Override
        public void onChange(boolean selfChange) {

            super.onChange(selfChange);

            SavedArticlesFragment savedArticlesFragment = weakSavedArticlesFragment.get();
            if (savedArticlesFragment == null) {
                // The fragment has been garbage-collected, so there is nothing to reload.
                return;
            }
            SectionsPagerActivity sectionsPagerActivity = null;

            if (savedArticlesFragment.getActivity() instanceof SectionsPagerActivity) {
                sectionsPagerActivity = (SectionsPagerActivity) savedArticlesFragment.getActivity();
            }

            // The list is reloaded only when the fragment is attached and its activity is a
            // SectionsPagerActivity reporting itself in the foreground; other changes are picked
            // up by the restartLoader in the next onResume.
            if (!savedArticlesFragment.isDetached() && sectionsPagerActivity != null && sectionsPagerActivity.isInForeground()) {
                savedArticlesFragment.restartLoader();
            }
        }
    }
}
