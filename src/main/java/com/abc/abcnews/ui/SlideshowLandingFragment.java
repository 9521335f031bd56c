/*
 * Shows a slideshow news item as a list of image pairs, two thumbnails per row under a title
 * header, and opens the full viewer at the index of the tapped image. onCreateView reads the item
 * and section from the arguments and fills the adapter from the item's own image list.
 * onActivityCreated then starts a loader that queries stored image rows by the slideshow's guid
 * and replaces that list once rows arrive. Scrolling writes the first visible position and its
 * offset back into the arguments, and setListViewPosition restores them after each fill. The ad is
 * requested only after onPagedTo has set its flag and the root view exists.
 */
package com.abc.abcnews.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.abc.abcnews.R;
import com.abc.abcnews.ads.DisplayAdView;
import com.abc.abcnews.data.loader.SlideshowLoaderData;
import com.abc.abcnews.data.table.ImageItem;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Slideshow;
import com.abc.abcnews.loaders.BaseLoader;
import com.abc.abcnews.loaders.LoaderData;
import com.abc.abcnews.util.AbcNewsUtil;
import com.torlator.images.ir.BRProgressImageRunnable;
import com.torlator.share.BRShareActionProvider;
import com.torlator.ui.BRFillWidthImageView;
import com.torlator.ui.brfont.BRFontTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideshowLandingFragment extends BaseNewsItemFragment implements AbsListView.OnScrollListener, PagerListener {

    private static final String TAG = SlideshowLandingFragment.class.getCanonicalName();
    /**
     * KEY_TOP and KEY_INDEX hold the saved scroll offset and first visible position inside the
     * fragment's own arguments bundle.
     */
    private static final String KEY_TOP = "key_top";
    private static final String KEY_INDEX = "key_index";
    private static final String KEY_SECTION = "key_section";
    private SlideshowLandingAdapter mAdapter;
    private ListView mListView;
    private boolean mAdHidden = false;
    private boolean mAddAd = false;
    private View mRoot;
    /**
     * Loader id, used both to start the image query and to destroy it after the first successful
     * result with rows.
     */
    private static final int LOADER_SLIDESHOW_IMAGE_ITEMS = 23;
    BRFontTextView mShortTitle;
    BRFontTextView mTitle;
    private Section mSection;

    /**
     * When a saved-state bundle is given, it becomes the arguments bundle itself, so any KEY_INDEX
     * and KEY_TOP already in it carry over and the scroll position is restored. Otherwise a fresh
     * bundle is used. In both cases the item and section are written into it.
     */
    public static SlideshowLandingFragment newInstance(NewsItem newsItem, Bundle savedInstanceState, Section section) {
        SlideshowLandingFragment f = new SlideshowLandingFragment();
        Bundle args = savedInstanceState;
        if (savedInstanceState == null) {
            args = new Bundle();
        }
        args.putSerializable("argNewsItem", newsItem);
        args.putSerializable(KEY_SECTION, section);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Share and follow entries are touched only when an item is set. The follow entry is only
        // ever made visible here, never hidden, and only when the item's custom attribute is
        // non-empty.
        if (null != mNewsItem) {
            MenuItem menuItem = menu.findItem(R.id.menu_share);
            if (menuItem != null) {
                mShareActionProvider = (BRShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
                updateShareIntent(mNewsItem);
            }
            MenuItem followButtonItem = menu.findItem(R.id.menu_follow_button);
            if (followButtonItem != null) {
                if (!TextUtils.isEmpty(mNewsItem.getCustomAttribute())) {
                    followButtonItem.setVisible(true);
                }
            }
        }
    }

    /**
     * Caches the views of one row layout, together with the two ImageItems currently bound to that
     * row.
     */
    private static class Holder {
        FrameLayout leftContainer, rightContainer;
        BRFillWidthImageView left, right;
        LinearLayout root;
        View rightBackground, leftBackground;
        ImageItem imageItemRight;
        ImageItem imageItemLeft;

        public Holder(View v) {
            this.rightContainer = (FrameLayout) v.findViewById(R.id.slideshow_landing_right_container);
            this.leftContainer = (FrameLayout) v.findViewById(R.id.slideshow_landing_left_container);
            this.left = (BRFillWidthImageView) v.findViewById(R.id.slideshow_landing_image_left);
            this.right = (BRFillWidthImageView) v.findViewById(R.id.slideshow_landing_image_right);
            this.root = (LinearLayout) v.findViewById(R.id.slideshow_landing_root);
            this.rightBackground = v.findViewById(R.id.slideshow_landing_right_image_background);
            this.leftBackground = v.findViewById(R.id.slideshow_landing_left_image_background);
        }
    }

    /**
     * Each row shows two consecutive images. The adapter keeps its own list, mImageItems, and maps
     * row positions to list indices itself. The fragment is held through a WeakReference, and
     * every use calls get() without a null check.
     */
    class SlideshowLandingAdapter extends ArrayAdapter<ImageItem> {

        Context mContext;
        LayoutInflater mInflater;
        WeakReference<SlideshowLandingFragment> mFragRef;
        ArrayList<ImageItem> mImageItems = new ArrayList<ImageItem>();

        public SlideshowLandingAdapter(Context context, SlideshowLandingFragment fragment) {
            super(context, 0);
            mInflater = LayoutInflater.from(context);
            mFragRef = new WeakReference<SlideshowLandingFragment>(fragment);
        }

        @Override
        public ImageItem getItem(int position) {
            Log.e(TAG, "Don't use getItem. use getLeftOrRightImageItem(boolean left)");
            return null;
        }

        /**
         * Row p maps to index 2p for the left image and 2p+1 for the right, so row 2 reads indices
         * 4 and 5. An index past the end returns null, which happens for the right side of the
         * last row when the image count is odd.
         */
        private ImageItem getLeftOrRightImageItem(int position, boolean left) {
            try {
                return mImageItems.get(left ? position * 2 : position * 2 + 1);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }

        @Override
        public void addAll(Collection<? extends ImageItem> collection) {
            super.addAll(collection);
            this.mImageItems = (ArrayList<ImageItem>) collection;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.item_landing_slideshow, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                // A recycled row still shows its previous images, so both views are reset before
                // rebinding.
                holder = (Holder) convertView.getTag();
                holder.left.reset();
                holder.right.reset();
            }

            holder.imageItemLeft = getLeftOrRightImageItem(position, true);
            holder.imageItemRight = getLeftOrRightImageItem(position, false);
            // The left image loads only when the item and its image exist. The left click tag and
            // listener are set regardless.
            if (holder.imageItemLeft != null && holder.imageItemLeft.image != null) {
                mFragRef.get().getImage(holder.imageItemLeft.image.urlSmall, holder.left, new BRProgressImageRunnable(holder.left, new ProgressBar(holder.left.getContext())));
            }
            // Theme colours are reapplied on every bind, because a recycled row may carry colours
            // from the other theme.
            applyTheme(holder);

            // The tag holds the flat index into the image list. The click listener passes it to
            // the viewer as extraPosition.
            holder.left.setTag(getCurrentItemPosition(position, true));
            holder.left.setOnClickListener(mSlideshowItemClickListener);

            if (holder.imageItemRight != null && holder.imageItemRight.image != null) {
                holder.right.setVisibility(View.VISIBLE);
                holder.rightContainer.setVisibility(View.VISIBLE);
                mFragRef.get().getImage(holder.imageItemRight.image.urlSmall, holder.right, new BRProgressImageRunnable(holder.right, new ProgressBar(holder.right.getContext())));
                holder.right.setTag(getCurrentItemPosition(position, false));
                holder.right.setOnClickListener(mSlideshowItemClickListener);
            } else {
                holder.rightContainer.setBackgroundColor(getResources().getColor(R.color.white));
                holder.right.setVisibility(View.GONE);
                holder.rightContainer.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Dark theme paints the row, both containers and both image views with the dark background
         * and hides the two background views. Light theme paints them white and shows those views.
         */
        private void applyTheme(Holder holder) {
            if (AbcNewsUtil.isDarkThemeEnabled(getActivity())) {
                holder.root.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_theme_background));
                holder.rightContainer.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_theme_background));
                holder.leftContainer.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_theme_background));
                holder.left.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_theme_background));
                holder.right.setBackgroundColor(getActivity().getResources().getColor(R.color.dark_theme_background));
                holder.rightBackground.setVisibility(View.GONE);
                holder.leftBackground.setVisibility(View.GONE);
            } else {
                holder.root.setBackgroundColor(Color.WHITE);
                holder.rightContainer.setBackgroundColor(Color.WHITE);
                holder.leftContainer.setBackgroundColor(Color.WHITE);
                holder.left.setBackgroundColor(Color.WHITE);
                holder.right.setBackgroundColor(Color.WHITE);
                holder.rightBackground.setVisibility(View.VISIBLE);
                holder.leftBackground.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getCount() {
            if (mImageItems == null) {
                return 0;
            } else {
                if (mImageItems.size() % 2 == 1) {
                    return mImageItems.size() / 2 + 1;
                } else {
                    return mImageItems.size() / 2;
                }
            }
        }

        /**
         * Opens the full viewer with the flat index read from the clicked view's tag and the
         * fragment's current item as the slideshow.
         */
        private OnClickListener mSlideshowItemClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // start the preview.
                Intent i = new Intent(v.getContext(), SlideshowViewingActivity.class);
                i.putExtra("extraPosition", (Integer) v.getTag());
                i.putExtra("extraSlideshow", mFragRef.get().mNewsItem);
                mFragRef.get().startActivity(i);
            }
        };

        /**
         * Same row-to-index mapping as getLeftOrRightImageItem. Row 3 gives 6 for the left image
         * and 7 for the right.
         */
        private int getCurrentItemPosition(int position, boolean isLeft) {
            return isLeft ? position * 2 + 0 : position * 2 + 1;
        }

    }

    /**
     * Runs from onResume. notifyDataSetChanged makes the visible rows rebind, which reapplies the
     * per-row theme. mTitle comes from the list header, so the header must already be inflated.
     */
    private void applyTheme() {
        mAdapter.notifyDataSetChanged();
        if (AbcNewsUtil.isDarkThemeEnabled(getActivity())) {
            mListView.setBackgroundColor(getResources().getColor(R.color.dark_theme_background));
            mTitle.setTextColor(Color.WHITE);
        } else {
            mListView.setBackgroundColor(Color.WHITE);
            mTitle.setTextColor(Color.BLACK);
        }
    }

    private LoaderManager.LoaderCallbacks<LoaderData> mSlideshowLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderData>() {
        @Override
        public Loader<LoaderData> onCreateLoader(int id, Bundle args) {
            // The cast requires the current item to be a Slideshow whenever the loader is created.
            Slideshow slideshow = (Slideshow) mNewsItem;
            // Selects stored news item rows whose parentItemGuid equals the slideshow's longGuid.
            SlideshowLoaderData data = new SlideshowLoaderData(getActivity(), NewsItem.CONTENT_URI, null, "parentItemGuid = ?",
                    new String[]{String.valueOf(slideshow.longGuid)},
                    null, slideshow);
            return new BaseLoader(getActivity(), data);
        }

        @Override
        public void onLoadFinished(Loader<LoaderData> loader, LoaderData data) {
            // A success with rows replaces the list, and the loader is then destroyed, so later
            // data changes don't call back here. A success with none (the pre-query, before the
            // download has saved any image) keeps the current rows and the loader, whose download
            // then delivers.
            if (data.isSuccess()) {
                Cursor newsItems = data.getResultData(Cursor.class);
                ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
                if (newsItems != null && newsItems.getCount() > 0) {
                    newsItems.moveToFirst();
                    while (!newsItems.isAfterLast()) {
                        // Each cursor row becomes one ImageItem, in cursor order, which fixes the
                        // order of thumbnails and viewer indices.
                        imageItems.add(ImageItem.readFromCursor(newsItems, null));
                        newsItems.moveToNext();
                    }
                    mAdapter.addAll(imageItems);
                    // The list was just refilled, so the saved scroll position is applied again.
                    setListViewPosition();
                    mDisplayError = false;
                    hideOrShowError();
                    getLoaderManager().destroyLoader(LOADER_SLIDESHOW_IMAGE_ITEMS);
                }
            } else {
                // On failure, the error is shown only when the list is empty, so images taken from
                // the item itself stay visible.
                if (mAdapter.getCount() < 1) {
                    checkNetworkAndDisplayError();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderData> loader) {
        }
    };

    private void displayNewsItem() {
        if (mNewsItem instanceof Slideshow) {
            Slideshow slideshow = (Slideshow) mNewsItem;
            mShortTitle.setText(slideshow.shortTitle);
            mTitle.setText(slideshow.getTitle());
        }
    }

    /**
     * Assigns mShortTitle and mTitle. This must happen before displayNewsItem or applyTheme use
     * them.
     */
    private View getSlideshowTitleHeader(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.slideshow_landing_list_header, null);
        mShortTitle = (BRFontTextView) v.findViewById(R.id.slideshow_landing_short_title);
        mTitle = (BRFontTextView) v.findViewById(R.id.slideshow_landing_title);
        return v;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.frag_slideshow_landing, container, false);
        if (null != getArguments() && getArguments().containsKey(KEY_SECTION)) {
            mSection = (Section) getArguments().getSerializable(KEY_SECTION);
        }
        if (getArguments().containsKey("argNewsItem")) {
            mNewsItem = (NewsItem) getArguments().getSerializable("argNewsItem");
        }
        mListView = (ListView) mRoot.findViewById(R.id.slideshow_landing_listview);
        // Header is added before setAdapter, as ListView requires on older platform versions.
        // Because of it, list positions count the header as position 0.
        mListView.addHeaderView(getSlideshowTitleHeader(inflater));
        mAdapter = new SlideshowLandingAdapter(mRoot.getContext(), this);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        // Seeds the rows from the item's own image list, so thumbnails show before the loader
        // returns.
        if (null != mNewsItem && mNewsItem instanceof Slideshow) {
            mAdapter.addAll(((Slideshow) mNewsItem).getImageItemList());
            setListViewPosition();
            mDisplayError = false;
            hideOrShowError();
        }
        // Covers the case where onPagedTo ran before the view existed and left mAddAd set.
        addAd();
        mErrorRoot = mRoot.findViewById(R.id.error_layout_root);
        displayNewsItem();
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started only once the activity exists, because the callbacks use getActivity() to build
        // the loader.
        getLoaderManager().initLoader(LOADER_SLIDESHOW_IMAGE_ITEMS, null, mSlideshowLoaderCallbacks);
    }

    private void setListViewPosition() {
        // Restores only when both keys are present. They come from onScroll or from a saved bundle
        // passed to newInstance.
        if (getArguments().containsKey(KEY_INDEX) && getArguments().containsKey(KEY_TOP)) {
            mListView.setSelectionFromTop(getArguments().getInt(KEY_INDEX), getArguments().getInt(KEY_TOP));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index counts the header, so a value of 0 means the header row is first visible.
        int index = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        try {
            View currentView = mListView.getChildAt(0);
            // Estimates the scroll distance as if every row were as tall as the first visible one.
            // For example, position 2, height 300 and top -50 give 650. When there is no child,
            // getChildAt returns null and the catch below skips this step.
            int scrolledPixels = mListView.getFirstVisiblePosition() * (currentView.getHeight()) - currentView.getTop();
            if (scrolledPixels == 0) {
                if (mAdHidden) {
                    mAdHidden = false;
                }
            } else if (scrolledPixels > 0) {
                if (!mAdHidden) {
                    mAdHidden = true;
                }
            }
        } catch (NullPointerException e) {
        }
        // A position exactly at the top, index 0 and offset 0, is not written, so a previously
        // saved pair stays in the arguments.
        if (index != 0 || top != 0) {
            getArguments().putInt(KEY_INDEX, index);
            getArguments().putInt(KEY_TOP, top);
        }
    }

    @Override
    public void onPagedAway() {
    }

    @Override
    public void onPagedTo(boolean isVisible) {
        // The flag lets addAd run once. If the view is not created yet, the flag waits for
        // onCreateView.
        mAddAd = true;
        addAd();
        updateShareIntent(mNewsItem);
        hideOrShowError();
    }

    @Override
    protected void displayError(boolean isConnected) {
        mDisplayError = true;
        // When hosted outside NewsItemPagerActivity, this calls onPagedTo itself, so the error
        // state, ad and share intent are applied.
        if (getActivity() != null && !(getActivity() instanceof NewsItemPagerActivity)) {
            onPagedTo(false);
        }
    }

    /**
     * This runs only after onPagedTo sets mAddAd, and only once per set. While mRoot is null the
     * flag stays, so the call from onCreateView can use it. With a section, its "ad-csid" is
     * written as "csid" into the item's ad JSON and stored back. Without a section, or on a JSON
     * error, adJson stays unchanged. Unless there is no section, the request then goes to the ad
     * platform, which fills the view.
     */
    private void addAd() {
        if (mAddAd && mRoot != null) {
            mAddAd = false;
            DisplayAdView mDisplayAdView = (DisplayAdView) mRoot.findViewById(R.id.display_ad);
            JSONObject json;
            try {
                json = new JSONObject(mNewsItem.adJson);
                if (mSection == null) {
                    return;
                }
                json.put("csid", mSection.getAdInfo().getString("ad-csid"));
                mNewsItem.adJson = json.toString();
            } catch (JSONException e) {
            }
            // The ad is requested only when the layout has an ad view and the host is a
            // BaseActivity.
            if (mDisplayAdView != null && getActivity() instanceof BaseActivity) {
                getApp().getAdPlatform().populateDisplayAd((BaseActivity) getActivity(), mDisplayAdView, mNewsItem);
            }
        }
    }

    @Override
    public void onResume() {
        // Theme is reapplied on every resume, so a theme change made while paused shows up.
        super.onResume();
        applyTheme();
    }

}
