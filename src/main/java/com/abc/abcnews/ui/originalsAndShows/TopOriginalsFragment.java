/*
 * Lists the top originals and shows for one Original. onStart shows the spinner and starts a
 * BaseLoader over current news items under the Original's ref. Each finished load is turned into
 * TopOriginalShowModel rows and given to a new adapter: every originals-channel row becomes an
 * ORIGINAL entry, while any other channel contributes only its first row, as a SHOW entry. The
 * click listener sits in static fields set by newInstance and is passed to each adapter, so it is
 * shared across instances until the instance that set it is destroyed.
 */
package com.abc.abcnews.ui.originalsAndShows;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.adapters.TopOriginalsRecyclerViewAdapter;
import com.abc.abcnews.data.loader.NewsSectionLoaderData;
import com.abc.abcnews.data.table.Channel;
import com.abc.abcnews.data.table.CurrentNewsItem;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Original;
import com.abc.abcnews.loaders.BaseLoader;
import com.abc.abcnews.loaders.LoaderData;
import com.abc.abcnews.model.TopOriginalShowModel;
import com.abc.abcnews.model.TopOriginalShowRecyclerViewType;
import com.abc.abcnews.ui.BaseFragment;
import com.abc.abcnews.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TopOriginalsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<LoaderData> {

    private static final String TAG = TopOriginalsFragment.class.getCanonicalName();

    private static final int LOADER_TOP_ORIGINALS = 1;
    public static final String TOP_ORIGINALS_REF = "showtab";

    private static final String ARG_TOP_ORIGINAL = "argOriginal";
    private static final String ORIGINALS_CHANNEL_REF = "originals";

    /**
     * Passed to OriginalShowItemDecorator both here and by ShowsFragment, so the two lists use the
     * same spacing.
     */
    public static final int RECYCLER_VIEW_DIVIDER_PADDING_PX = 30;

    private Original mTopOriginal;

    @Bind(R.id.original_shows_recycler_view)
    RecyclerView mTopOriginalsRecyclerView;
    @Bind(R.id.progressBar)
    ProgressBar mProgressSpinnerRoot;

    private List<TopOriginalShowModel> mOriginalShowModelList;
    private TopOriginalsRecyclerViewAdapter mTopOriginalsAdapter;
    /**
     * This field is static, so each newInstance call replaces the listener for all instances.
     * onDestroy of the most recently created instance clears it.
     */
    private static  TopOriginalsClickCallbackInterface sTopOriginalsClickCallbackInterface;
    /**
     * Records which instance set the listener, so destroying an older instance leaves a newer
     * instance's listener in place.
     */
    private static TopOriginalsFragment sCallbackOwner;

    /**
     * Listener type handed to TopOriginalsRecyclerViewAdapter; both methods take a model built in
     * populateModelListData.
     */
    public interface TopOriginalsClickCallbackInterface{
        public void onFullEpisodesClick(final TopOriginalShowModel topOriginalShowModel);
        public void onTopOriginalsSectionClick(final TopOriginalShowModel topOriginalShowModel);
    }

    private void initRecyclerView(){
        if(mTopOriginalsRecyclerView != null) {
            mTopOriginalsRecyclerView.setHasFixedSize(true);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mTopOriginalsRecyclerView.setLayoutManager(mLayoutManager);
            mTopOriginalsRecyclerView.addItemDecoration(new OriginalShowItemDecorator(RECYCLER_VIEW_DIVIDER_PADDING_PX));
        }
    }

    /**
     * Matches the section ref against "originals" ignoring case; a null channel is never treated
     * as originals.
     */
    private boolean isChannelOriginals(final Channel channel){
        if(channel != null && ORIGINALS_CHANNEL_REF.equalsIgnoreCase(channel.getSectionRef())){
            return true;
        }

        return false;
    }

    /**
     * Sets the shared listener and its owner before building the arguments; the caller's bundle is
     * reused when given, and the Original is added under ARG_TOP_ORIGINAL.
     */
    public static TopOriginalsFragment newInstance(Original original, TopOriginalsClickCallbackInterface onClickListener, Bundle arguments) {
        TopOriginalsFragment fragment = new TopOriginalsFragment();

        sTopOriginalsClickCallbackInterface = onClickListener;
        sCallbackOwner = fragment;

        Bundle args = arguments;
        if (arguments == null) {
            args = new Bundle();
        }

        args.putSerializable(ARG_TOP_ORIGINAL, original);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A failed, missing or closed result skips the rebuild but still refreshes the adapter, which
     * hides the spinner and shows the list as onStart left it, empty. Rows with section refs
     * originals, news, Originals, news, sports give ORIGINAL, SHOW news, ORIGINAL, SHOW sports;
     * the second news row is skipped.
     */
    private void populateModelListData(LoaderData data) {
        if(data != null && data.isSuccess()) {
            Cursor c = data.getResultData(Cursor.class);

            if (c != null && !c.isClosed()) {
                mOriginalShowModelList.clear();
                // Refs of non-originals channels that already have a row; it is local to each
                // load, so every load starts afresh.
                ArrayList<String> sectionsRefList = new ArrayList<>();

                if(c.getCount() > 0) {
                    //move the cursor to the first position
                    c.moveToFirst();

                    while(!c.isAfterLast()) {
                        Channel channel = Channel.readFromCursor(c, null);
                        if(shouldConstructNewTopOriginalShowModel(sectionsRefList, channel)){
                            // Originals refs are never recorded, which keeps every originals row
                            // eligible.
                            if(!isChannelOriginals(channel)){
                                sectionsRefList.add(channel.getSectionRef());
                            }

                            // The news item is read from the same cursor row as the channel.
                            NewsItem newsItem = NewsItem.readFromCursor(c, null);

                            TopOriginalShowModel topOriginalShowModel = new TopOriginalShowModel();
                            topOriginalShowModel.setNewsItem(newsItem);
                            topOriginalShowModel.setType((isChannelOriginals(channel)) ? TopOriginalShowRecyclerViewType.ORIGINAL :
                                    TopOriginalShowRecyclerViewType.SHOW);
                            topOriginalShowModel.setChannelRef(channel.getSectionRef());
                            topOriginalShowModel.setChannelName(channel.getTitle());

                            mOriginalShowModelList.add(topOriginalShowModel);
                        }

                        c.moveToNext();
                    }
                }
            }
        }

        updateRecyclerViewAdapter();
    }

    /**
     * Rejects a null channel or an empty ref; otherwise it accepts originals channels always, and
     * other channels only while their ref is not yet in sectionsRefList.
     */
    private boolean shouldConstructNewTopOriginalShowModel(ArrayList<String> sectionsRefList, Channel channel) {
        if(channel == null || !StringUtils.isNonEmpty(channel.getSectionRef()) ||
           !(isChannelOriginals(channel) || !sectionsRefList.contains(channel.getSectionRef()))){
                return false;
        }

        return true;
    }

    /**
     * A new adapter is built on every call, using whatever listener the static field holds at that
     * moment; this is null once the instance that set it has been destroyed.
     */
    private void updateRecyclerViewAdapter() {
        mProgressSpinnerRoot.setVisibility(View.GONE);
        mTopOriginalsAdapter = new TopOriginalsRecyclerViewAdapter(getContext(), mOriginalShowModelList,
                sTopOriginalsClickCallbackInterface);
        mTopOriginalsRecyclerView.setAdapter(mTopOriginalsAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<LoaderData> onCreateLoader(int id, Bundle args) {
        // null is returned when there is no Original and for unknown ids.
        if(mTopOriginal != null) {
            switch (id) {

                case LOADER_TOP_ORIGINALS:
                    Uri uri = Uri.parse(CurrentNewsItem.CONTENT_URI.toString() + "/" + mTopOriginal.getRef());
                    NewsSectionLoaderData loaderData = new NewsSectionLoaderData(getActivity(), uri, null, mTopOriginal, null, false);
                    return new BaseLoader(getActivity(), loaderData, true);
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_originals_shows, container, false);
        // Read after the Original was stored by newInstance under this key; the views are bound
        // next, ready for onActivityCreated and onStart.
        mTopOriginal = (Original) getArguments().get(ARG_TOP_ORIGINAL);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mTopOriginalsAdapter != null){
            mTopOriginalsAdapter.onDestroy();
        }
        if(sCallbackOwner == this) {
            sTopOriginalsClickCallbackInterface = null;
            sCallbackOwner = null;
        }
    }

    @Override
    public void onLoadFinished(Loader<LoaderData> loader, LoaderData data) {

        switch(loader.getId()) {
            case LOADER_TOP_ORIGINALS:
                populateModelListData(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderData> loader) {

    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start creates a fresh list and shows the spinner; initLoader reconnects to an
        // existing loader and delivers its last result again.
        mOriginalShowModelList = new ArrayList<>();
        mProgressSpinnerRoot.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(LOADER_TOP_ORIGINALS, null, this);
    }


}
