/*
 * Shows a news item of type collection as a header over a list of its stories. The list is taken
 * from the arguments under ARG_STORY_COLLECTION_ITEMS if it is there, else from the news item's
 * own storyCollectionItems, else it is empty. That one list object backs both the adapter and the
 * click handler, so a row position is also an index into it. A page view is reported from onResume
 * when this page is current, and from onPagedTo when the pager lands on it.
 */
package com.abc.abcnews.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.StoryCollectionItem;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.OmnitureTracking;

import java.util.ArrayList;

/**
 * The page of a big story (a news item of type "collection"): the collection's label and title
 * and its stories, each opening in {@link NewsItemActivity}. The hosts leave this page's page
 * view to it: it reports the collection's analytics each time it is shown.
 */
public class BigStoryCollectionFragment extends BaseNewsItemFragment implements PagerListener {

    /**
     * newInstance never sets this key, so fragments built through it always fall back to the news
     * item's own list.
     */
    private static final String ARG_STORY_COLLECTION_ITEMS = "StoryCollectionItems";

    /**
     * Never null after onCreate. The adapter and the click listener share this exact list, so row
     * positions and list indexes match.
     */
    private ArrayList<StoryCollectionItem> mStoryCollectionItems;

    /**
     * The item and its pager position go into the arguments, which the framework keeps when the
     * fragment is recreated. That is why onCreate reads everything from there rather than from
     * fields.
     */
    public static BigStoryCollectionFragment newInstance(NewsItem newsItem, int position) {
        BigStoryCollectionFragment fragment = new BigStoryCollectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_NEWS_ITEM, newsItem);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here, which newInstance ensures. mNewsItem has to be
        // ready once super.onCreate has returned, because the fallback below reads it.
        mStoryCollectionItems = (ArrayList<StoryCollectionItem>) getArguments().getSerializable(ARG_STORY_COLLECTION_ITEMS);
        if (mStoryCollectionItems == null) {
            // A null list on the item becomes an empty list, so the adapter and click handler
            // never see null.
            mStoryCollectionItems = mNewsItem.storyCollectionItems != null
                    ? mNewsItem.storyCollectionItems : new ArrayList<StoryCollectionItem>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.frag_big_story_collection, container, false);

        ((TextView) mRoot.findViewById(R.id.collection_label)).setText(mNewsItem.getCollectionLabel());
        // Uses the collection's own title when it has one, and falls back to the item's plain
        // title when it is null.
        String title = mNewsItem.getCollectionTitle() != null ? mNewsItem.getCollectionTitle() : mNewsItem.getTitle();
        ((TextView) mRoot.findViewById(R.id.title)).setText(title);

        ListView listView = (ListView) mRoot.findViewById(R.id.big_story_collection_list);
        listView.setAdapter(new StoryCollectionAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this ListView, so the click position indexes the
                // story list directly.
                StoryCollectionItem item = mStoryCollectionItems.get(position);
                Intent intent = new Intent(getActivity(), NewsItemActivity.class);
                intent.putExtra("extraNewsItemGuid", item.getGuid());
                startActivity(intent);
            }
        });
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When this fragment is not the current page, nothing is reported here. onPagedTo reports
        // it later, once the user pages to it.
        if (isCurrentFragment()) {
            trackPageView();
        }
    }

    @Override
    public void onPagedTo(boolean isUserSwipingArticles) {
        trackPageView();
    }

    @Override
    public void onPagedAway() {
    }

    private void trackPageView() {
        // The collection's analytics are preferred and the item's analytics field is the fallback.
        // The same string goes to both trackers.
        String analytics = mNewsItem.getCollectionAnalytics() != null
                ? mNewsItem.getCollectionAnalytics() : mNewsItem.analytics;
        OmnitureTracking.trackPageViewJson(analytics, false, getActivity());
        BlueKaiTracking.parseAndSendBlueKaiAnalytics(analytics);
    }

    private class StoryCollectionAdapter extends ArrayAdapter<StoryCollectionItem> {

        StoryCollectionAdapter() {
            super(getActivity(), R.layout.item_big_story_collection, mStoryCollectionItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new row only
            // otherwise.
            View view = convertView != null ? convertView : LayoutInflater.from(getContext())
                    .inflate(R.layout.item_big_story_collection, parent, false);
            StoryCollectionItem item = getItem(position);
            ((TextView) view.findViewById(R.id.big_story_collection_item_label)).setText(item.getLabel());
            ((TextView) view.findViewById(R.id.big_story_collection_item_title)).setText(item.getTitleAttr());
            return view;
        }
    }
}
