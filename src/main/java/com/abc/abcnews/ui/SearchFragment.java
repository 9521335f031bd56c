/*
 * Search screen that starts from a term passed in its arguments and shows a search box, filter
 * tabs and a list of results fetched through a LoaderManager loader. A keyboard search action
 * changes mSearchTerm, and a tab selection changes mCurrentSearchFilter. Both then call
 * restartSearch, which clears the list and restarts the loader; onCreateLoader reads those two
 * fields at that moment. onLoadFinished refills mSearchResults, the list the adapter shows, and
 * tapping a row hands that result to the host activity if it implements SearchFragmentListener.
 */
package com.abc.abcnews.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.abc.abcnews.R;
import com.abc.abcnews.data.loader.SearchResultLoader;
import com.abc.abcnews.data.loader.SearchResultLoader.SearchType;
import com.abc.abcnews.data.table.SearchResult;
import com.abc.abcnews.loaders.BaseLoader;
import com.abc.abcnews.loaders.LoaderData;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.views.AbcTextView;
import com.torlator.ui.CalvinTabs;
import com.torlator.ui.CalvinTabs.TabListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Handles list taps and editor actions itself; both listeners are registered on its own views in
 * the setup methods.
 */
public class SearchFragment extends BaseFragment implements OnItemClickListener, OnEditorActionListener {

    /**
     * The term is stored under ARG_SEARCH_TERM, which onCreate reads back; creating the fragment
     * any other way leaves getArguments null and onCreate fails.
     */
    public static SearchFragment newInstance(final String searchTerm) {
        final SearchFragment f = new SearchFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_SEARCH_TERM, searchTerm);
        f.setArguments(args);
        return f;
    }

    /**
     * Implemented by the host activity; onItemClick checks for it with instanceof, so a host
     * without it simply ignores taps.
     */
    public interface SearchFragmentListener {
        void onSearchResultSelected(SearchResult searchResult);
    }

    /**
     * The same key is used for the arguments bundle and the saved-state bundle.
     */
    public static final String ARG_SEARCH_TERM = "argSearchTerm";
    /**
     * The only loader id handled by the callbacks below; any other id yields a null loader and is
     * ignored on finish.
     */
    private static final int LOADER_SEARCH_RESULT = 88;

    private View mRoot;
    private EditText mSearchBox;
    private View mClear;
    private ListView mListView;
    /**
     * Created once in onCreate and passed to the adapter, which shows this same list, so clearing
     * or filling it followed by notifyDataSetChanged updates the rows.
     */
    private ArrayList<SearchResult> mSearchResults;
    private SearchResultListAdapter mAdapter;
    private String mSearchTerm;
    /**
     * Read only when a loader is created, so changing it has no effect until restartSearch runs.
     */
    private SearchType mCurrentSearchFilter;
    private ProgressBar mProgressBar;
    private TextView mNoSearchResultView;
    private CalvinTabs mTabStrip;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate has set mSearchTerm, because the callbacks read that field when the
        // loader is first created.
        getLoaderManager().initLoader(LOADER_SEARCH_RESULT, null, mSearchResultLoaderCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchTerm = getArguments().getString(ARG_SEARCH_TERM);
        mSearchResults = new ArrayList<SearchResult>();
        mAdapter = new SearchResultListAdapter(getActivity(), mSearchResults);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRoot = inflater.inflate(R.layout.frag_search, container, false);
        // Reset to ALL on each view creation; the tab callback below may overwrite it.
        mCurrentSearchFilter = SearchType.ALL;

        setupSearchBox();

        setupClearTextBoxFunctionality();

        setupSearchResultsListView();

        mProgressBar = (ProgressBar) mRoot.findViewById(R.id.progressBar);

        mTabStrip = (CalvinTabs) mRoot.findViewById(R.id.search_tabs);
        mTabStrip.setTabListener(mTabListener);
        mNoSearchResultView = (AbcTextView) mRoot.findViewById(R.id.search_no_result_text_view);
        // The list shows this view only while the adapter is empty, so its text acts as both the
        // no-results and the failure message.
        mListView.setEmptyView(mNoSearchResultView);
        // Re-selects the current index after the listener is attached, so any callback it fires
        // reaches mTabListener. That handler needs mProgressBar and mNoSearchResultView, which are
        // already assigned above.
        mTabStrip.selectTab(mTabStrip.getSelectedIndex());
        return mRoot;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isProcessed = false;
        // Other actions return false so the widget's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // The listener is registered only on mSearchBox, so this is the box's current text.
            mSearchTerm = v.getText().toString();
            restartSearch();
            isProcessed = true;
        }

        return isProcessed;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchResult searchResult = mAdapter.getItem(position);
        Activity activity = getActivity();
        // Skips clicks that arrive while the activity is gone or finishing.
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof SearchFragmentListener) {
                SearchFragmentListener listener = (SearchFragmentListener) activity;
                listener.onSearchResultSelected(searchResult);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_SEARCH_TERM, mSearchTerm);
    }

    /**
     * Order matters: the progress bar is shown and the old rows are cleared. The empty view's text
     * is then blanked so no stale message shows over the empty list. restartLoader then discards
     * the old loader and builds a new one from the current term and filter.
     */
    private void restartSearch() {
        mProgressBar.setVisibility(View.VISIBLE);
        mSearchResults.clear();
        mAdapter.notifyDataSetChanged();
        mNoSearchResultView.setText("");
        getLoaderManager().restartLoader(LOADER_SEARCH_RESULT, null, mSearchResultLoaderCallbacks);
    }

    private void setupClearTextBoxFunctionality() {
        mClear = mRoot.findViewById(R.id.search_clear);
        mClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only empties the box; mSearchTerm and the shown results stay until the next
                // search action.
                mSearchBox.setText("");
            }
        });

    }

    private void setupSearchBox() {
        mSearchBox = (EditText) mRoot.findViewById(R.id.search_box);
        // The font is loaded from assets again each time the view is created.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ProximaNova-Regular.otf");
        mSearchBox.setTypeface(typeface);
        mSearchBox.setText(mSearchTerm);
        mSearchBox.setOnEditorActionListener(this);

    }

    private void setupSearchResultsListView() {
        mListView = (ListView) mRoot.findViewById(R.id.search_results_listview);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    private LoaderCallbacks<LoaderData> mSearchResultLoaderCallbacks = new LoaderCallbacks<LoaderData>() {

        @Override
        public Loader<LoaderData> onCreateLoader(int id, Bundle args) {
            SearchResultLoader loader = null;
            switch (id) {
            case LOADER_SEARCH_RESULT:
                loader = new SearchResultLoader(mSearchTerm, mCurrentSearchFilter);
                break;
            }

            // Returns null when no loader matched the id or the fragment is detached.
            if (loader != null && getActivity() != null) {
                return new BaseLoader(getActivity(), loader);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<LoaderData> loader, LoaderData data) {

            switch (loader.getId()) {
            case LOADER_SEARCH_RESULT:
                // On success the list is replaced wholesale and the empty message is set only when
                // nothing came back. On failure the list is left untouched, so the failure text is
                // visible only if the list is already empty.
                if (data.isSuccess()) {
                    mProgressBar.setVisibility(View.GONE);
                    mSearchResults.clear();
                    mSearchResults.addAll(data.getResultData(ArrayList.class));
                    if(mSearchResults.isEmpty()){
                        mNoSearchResultView.setText(R.string.search_empty);
                    }
                    mAdapter.notifyDataSetChanged();
                }else{
                    mProgressBar.setVisibility(View.GONE);
                    mNoSearchResultView.setText(R.string.search_failure);
                }
                break;
            }

        }

        @Override
        public void onLoaderReset(Loader<LoaderData> loader) {

        }
    };

    private class SearchResultListAdapter extends ArrayAdapter<SearchResult> {

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm aaa", Locale.US);

        public SearchResultListAdapter(final Context context, final List<SearchResult> list) {
            // Zero layout and text-view ids are passed because getView inflates and binds its own
            // rows.
            super(context, 0, 0, list);
        }

        private String getResultRelativeDate(SearchResult result) {
            return NewsItemUtil.relativeDate(result.pubDate, getContext(), false);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;
            final SearchResult searchResult = getItem(position);
            View retval;
            // Standard row recycling: a new row gets a Holder stored in its tag, and a recycled
            // row reuses that Holder instead of looking up views again.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                retval = inflater.inflate(R.layout.item_search_result, parent, false);
                holder = new Holder(retval);
                retval.setTag(holder);
            } else {
                retval = convertView;
                holder = (Holder) retval.getTag();
            }

            holder.value = searchResult;

            holder.title.setText(searchResult.title);
            String resultInfo = getResultRelativeDate(searchResult);
            // The info line is hidden rather than left blank when no relative date is produced, so
            // recycled rows don't keep an earlier row's text.
            if (!TextUtils.isEmpty(resultInfo)) {
                holder.resultInfo.setText(resultInfo);
                holder.resultInfo.setVisibility(View.VISIBLE);
            } else {
                holder.resultInfo.setVisibility(View.GONE);

            }

            return retval;
        }

        /**
         * Caches the row's two text views and the bound result.
         */
        private class Holder {
            public SearchResult value;
            TextView title, resultInfo;

            public Holder(final View root) {
                title = (TextView) root.findViewById(R.id.title);
                resultInfo = (TextView) root.findViewById(R.id.result_info);
            }
        }
    }

    private TabListener mTabListener = new TabListener() {

        @Override
        public void onTabSelected(CalvinTabs sender, int position, View tabView) {
            // Filters are chosen by the selected tab view's id; an id not listed here, including
            // an all-results tab, falls back to ALL.
            int id = tabView.getId();
            switch (id) {
            case R.id.filter_stories:
                mCurrentSearchFilter = SearchType.STORIES;
                break;
            case R.id.filter_photos:
                mCurrentSearchFilter = SearchType.PHOTOS;
                break;
            case R.id.filter_video:
                mCurrentSearchFilter = SearchType.VIDEOS;
                break;
            default:
                mCurrentSearchFilter = SearchType.ALL;
                break;
            }
            if (mTabStrip != null) {
                mTabStrip.requestLayout();
            }
            // Every tab selection starts a new search, even when re-selecting the same tab with an
            // unchanged term.
            restartSearch();
        }

    };

}
