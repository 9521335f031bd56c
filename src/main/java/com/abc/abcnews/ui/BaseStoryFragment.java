/*
 * Shows one news story inside a swipeable pager: its headline image, caption and credit, the body
 * text with embedded web views, its date, hashtag and show metadata, authors with social links,
 * in-house related stories and sponsored Outbrain recommendations. Arguments carry the item and
 * section in, onCreateView and onViewCreated lay out the page, and onActivityCreated starts two
 * cursor loaders whose results fill in the authors and related items. Outbrain results arrive
 * through the listener callback, and a configured position decides which of the two related-item
 * panels, top or bottom, each list uses. Pager and lifecycle callbacks pause body web views when
 * the page leaves view and rebuild them on return. They also send a read-article analytics event
 * once per fragment.
 */
package com.abc.abcnews.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.gsonModels.MainConfig.MainConfigModel;
import com.abc.abcnews.data.table.Author;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.RelatedItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.Story;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.alertSignUpWidget.AlertWidgetUtils;
import com.abc.abcnews.ui.hashtag.HashtagTopicActivity;
import com.abc.abcnews.ui.views.FillWidthRoundedImageView;
import com.abc.abcnews.ui.views.FooterScrollView;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.NewsItemUtil;
import com.abc.abcnews.util.StringUtils;
import com.appboy.Appboy;
import com.torlator.images.ir.BRProgressImageRunnable;
import com.torlator.share.BRShareActionProvider;
import com.torlator.ui.brfont.BRFontTextView;
import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;
import com.outbrain.OBSDK.Outbrain;
import com.outbrain.OBSDK.Viewability.OBTextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment is the pager listener, the scroll listener for its FooterScrollView and the
 * Outbrain recommendations listener, so all three callbacks land on this instance.
 */
public class BaseStoryFragment extends BaseNewsItemFragment implements PagerListener,
        FooterScrollView.ScrollListener, RecommendationsListener {

    private static final String TAG = BaseStoryFragment.class.getSimpleName();

    /**
     * Loader ids shared by startLoaders and the hydration callbacks; they must stay distinct
     * within this fragment's LoaderManager.
     */
    private static final int LOADER_AUTHORS = 3;
    private static final int LOADER_RELATED_ITEMS = 2;

    /**
     * Event names sent to Appboy: the plain read event, and a prefix to which the item's custom
     * attribute is appended, such as prefix plus "politics".
     */
    private static final String APPBOY_READ_ARTICLE = "readArticle";
    private static final String APPBOY_READ_CUSTOM_EVENT_PREFIX = "readArticle_";

    /**
     * Bundle keys. ARG_SECTION is written in getStoryArguments and read in onViewCreated;
     * KEY_SCROLL is only read, in setScrollViewPosition.
     */
    protected static final String ARG_SECTION = "argSection";
    private static final String KEY_SCROLL = "key_scroll";


    /**
     * Filled by the ViewBinder during ButterKnife.bind in onCreateView and cleared again on
     * unbind, so they are usable only while the view exists.
     */
    @Bind(R.id.story_body) LinearLayout mNewsItemBody;
    @Bind(R.id.story_title) TextView mNewsItemTitleTextView;
    @Bind(R.id.story_authors) TextView mNewsItemAuthorsTextView;
    @Bind(R.id.scrollView) FooterScrollView mScrollView;
    @Bind(R.id.story_related_root_bottom) LinearLayout mNewsItemRelatedRootBottom;
    @Bind(R.id.story_related_root_top) LinearLayout mNewsItemRelatedRootTop;
    @Bind(R.id.story_related_title_bottom) BRFontTextView mNewsItemRelatedTitleBotom;
    @Bind(R.id.story_related_title_top) BRFontTextView mNewsItemRelatedTitleTop;
    @Bind(R.id.story_related_outbrain_powered_bottom) RelativeLayout mNewsItemOutbrainPoweredBottom;
    @Bind(R.id.story_related_outbrain_powered_top) RelativeLayout mNewsItemOutbrainPoweredTop;
    @Bind(R.id.outbrain_powered_by_text_view) OBTextView mOutbrainPoweredByTextView;
    @Bind(R.id.story_photo_caption) BRFontTextView mNewsItemImageCaption;
    @Bind(R.id.story_image) ImageView mNewsItemImage;
    @Bind(R.id.frame_for_story_image) RelativeLayout mNewsItemImageFrame;
    @Bind(R.id.story_photo_credit) TextView mNewsItemImageCredit;
    @Bind(R.id.story_divider_one) View mStoryDividerOne;
    @Bind(R.id.story_divider_two) View mStoryDividerTwo;
    @Bind(R.id.alert_signup_widget_container) LinearLayout mAlertSignupWidgetContainer;
    @Bind(R.id.image_wrapper) FrameLayout mNewsItemImageWrapper;
    @Bind(R.id.story_top_metadata_layout) ViewGroup mNewsItemTopMetadataLayout;

    /**
     * Both listeners are created once in the constructor and shared by every related row and the
     * authors view; onDestroyView nulls them.
     */
    private View.OnClickListener mRelatedItemClickListener;
    private View.OnClickListener mAuthorClickListener;
    /**
     * Set by any related-row click, so the fetch on the next return to this page is skipped once;
     * fetchOutbrainItems then resets it.
     */
    private boolean mWasOutbrainOpened;
    /**
     * Objects produced by NewsItemUtil.handleLinkSpans for the body; refreshFontSize and
     * stopWebView iterate it, and updateWebview inserts WebViews back into it.
     */
    private ArrayList<Object> mViewList = new ArrayList<>();
    /**
     * Set by stopWebView after it detaches body web views, and cleared by updateWebview after it
     * rebuilds them.
     */
    private boolean mNeedToRefreshWebview = false;
    /**
     * True between onPagedTo and onPagedAway; onResume fetches Outbrain items only while it is
     * true.
     */
    private boolean mIsPageInView;
    /**
     * Records how the page was reached. When true, the read event waits for the first scroll
     * (onScrolled) instead of firing on page-to or resume.
     */
    private boolean isUserSwipingArticles = false;
    /**
     * Guards logReadArticleAppboyEvent so the read events go out at most once per fragment
     * instance.
     */
    private boolean mCustomEventSent;
    protected Section mSection;

    /**
     * Handles both hydration loaders. Each query filters on the item's long guid, so mNewsItem
     * must be set before startLoaders runs.
     */
    protected LoaderManager.LoaderCallbacks<Cursor> mNewsItemHydrationCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Any id other than the two loader constants yields a null loader.
            switch (id) {
                case LOADER_RELATED_ITEMS:
                    return new CursorLoader(getActivity(), RelatedItem.CONTENT_URI, null, "NewsRelatedJoin.news_item_guid = ?",
                            new String[] {String.valueOf(mNewsItem.longGuid)}, null);
                case LOADER_AUTHORS:
                    return new CursorLoader(getActivity(), Author.CONTENT_URI, null, "news_item_guid = ?",
                            new String[] {String.valueOf(mNewsItem.longGuid)}, null);
                default:
                    break;
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor is ignored, which leaves the authors and related views as they were.
            if (data != null) {
                switch (loader.getId()) {
                    case LOADER_RELATED_ITEMS:

                        if (data != null) {
                            // Every row is read in order from the first row; an empty cursor
                            // leaves the list empty, and populateRelatedItems then hides the
                            // panel.
                            data.moveToFirst();

                            ArrayList<RelatedItem> relatedItems = new ArrayList<RelatedItem>();
                            while(!data.isAfterLast()) {
                                RelatedItem relatedItem = RelatedItem.readFromCursor(data, null);
                                relatedItems.add(relatedItem);
                                data.moveToNext();
                            }

                            mNewsItem.relatedItems = relatedItems;

                            populateRelatedItems();
                            // Related rows change the content height, so a saved scroll offset is
                            // applied only after they are added. The loader is then destroyed, so
                            // later data changes are not delivered again.
                            setScrollViewPosition();

                            // clean up loader
                            getLoaderManager().destroyLoader(LOADER_RELATED_ITEMS);
                        }

                        break;

                    case LOADER_AUTHORS:

                        if (data != null) {
                            data.moveToFirst();

                            ArrayList<Author> authors = new ArrayList<Author>();
                            while(!data.isAfterLast()) {
                                Author auth = Author.readFromCursor(data, null);
                                // Duplicate rows, as judged by Author.equals, are dropped; a join
                                // can return the same author more than once for one item.
                                if (!authors.contains(auth)) {
                                    Log.d(TAG, "authors does not contain " + auth.authorName);
                                    authors.add(auth);
                                }
                                data.moveToNext();
                            }

                            mNewsItem.authors = authors;

                            // Authors are attached to the item first because populateAuthors reads
                            // mNewsItem.authors and stores that list as the view tag used by the
                            // click listener.
                            populateAuthors();

                            // clean up loader
                            getLoaderManager().destroyLoader(LOADER_AUTHORS);
                        }

                        break;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * The listeners are built in the constructor so they exist before any view is bound. Their
     * bodies call startActivity and getActivity, so they only work while the fragment is attached.
     */
    public BaseStoryFragment() {
        mRelatedItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row tag decides the target. An in-app related item opens NewsItemActivity by
                // guid; an Outbrain recommendation is turned into its click URL and opened in the
                // in-app web view.
                if (v.getTag() instanceof RelatedItem) {
                    RelatedItem relatedItem = (RelatedItem)v.getTag();
                    Intent intent = new Intent(v.getContext(), NewsItemActivity.class);
                    intent.putExtra("extraNewsItemGuid", relatedItem.guid);
                    startActivity(intent);
                } else if (v.getTag() instanceof OBRecommendation) {

                    String outbrainClickLink = Outbrain.getUrl((OBRecommendation) v.getTag());
                    openOutbrainInWebView(outbrainClickLink);
                }

                // Set for both kinds of row, so returning from either one skips the next Outbrain
                // fetch.
                mWasOutbrainOpened = true;
            }
        };

        mAuthorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the authors list set in populateAuthors.
                ArrayList<Author> authors = (ArrayList<Author>) v.getTag();
                // With several authors, only those having both a social username and a link are
                // offered. Two or more qualify: a picker dialog opens. Exactly one: its link opens
                // directly. None: nothing happens. A single author opens its link, and an empty
                // link is ignored downstream.
                if (authors.size() > 1) {
                    List<String> names = new ArrayList<>();
                    final List<String> handleLinks = new ArrayList<>();
                    for (Author author : authors) {
                        if (StringUtils.isNonEmpty(author.socialUsername) && StringUtils.isNonEmpty(author.socialLink)) {
                            names.add(author.socialUsername);
                            handleLinks.add(author.socialLink);
                        }
                    }

                    if (names.size() > 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Pick a Twitter handle");
                        builder.setItems(names.toArray(new String[] {}), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The two lists are filled in step, so the chosen index in names
                                // matches the same index in handleLinks.
                                startActivityWithIntent(handleLinks.get(which));
                            }
                        });
                        builder.setNegativeButton("Cancel", null);
                        builder.show();
                    } else if (names.size() == 1) {
                        startActivityWithIntent(handleLinks.get(0));
                    }
                } else if (authors.size() == 1) {
                    startActivityWithIntent(authors.get(0).socialLink);
                }
            }
        };
    }

    /**
     * Builds a plain BaseStoryFragment whose arguments carry the item, its pager position and its
     * section.
     */
    public static BaseStoryFragment newInstance(NewsItem newsItem, int position, Section section, Bundle storyArguments) {
        BaseStoryFragment newsItemFragment = new BaseStoryFragment();

        Bundle args = getStoryArguments(storyArguments, newsItem, position, section);

        newsItemFragment.setArguments(args);

        return newsItemFragment;
    }

    /**
     * The caller's bundle is reused when given, so extra keys already in it, such as a scroll
     * offset, survive; otherwise a new bundle is created. The item and section are stored as
     * Serializable values.
     */
    protected static Bundle getStoryArguments(Bundle args, NewsItem newsItem, int position, Section section) {
        if (args == null) {
            args = new Bundle();
        }

        args.putSerializable("argNewsItem", newsItem);
        args.putInt("argPosition", position);
        args.putSerializable(ARG_SECTION, section);

        return args;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loaders start here, after the view is built, because the callbacks write into views
        // bound in onCreateView.
        super.onActivityCreated(savedInstanceState);

        // Enable hardware acceleration for this window.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        startLoaders();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Nothing is wired when there is no item. The follow item is only ever made visible here,
        // never hidden, so its default state comes from the menu resource.
        if (mNewsItem != null) {
            // Locate share menu item
            MenuItem menuItem = menu.findItem(R.id.menu_share);
            if (menuItem != null) {
                mShareActionProvider = (BRShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
                updateShareIntent(mNewsItem);
            }

            MenuItem followItem = menu.findItem(R.id.menu_follow_button);
            if (followItem != null) {
                if (!TextUtils.isEmpty(mNewsItem.getCustomAttribute())) {
                    followItem.setVisible(true);
                    followItem.setEnabled(true);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding must come before setupBigStoryModule and every other use of mRoot or the
        // bound fields.
        mRoot = inflater.inflate(R.layout.frag_story, container, false);
        ButterKnife.bind(this, mRoot);

        setupBigStoryModule();

        // Only the page currently shown in the pager requests recommendations at creation; other
        // pages request them in onPagedTo.
        if (isCurrentFragment()) {
            fetchOutbrainItems();
        }

        return mRoot;
    }

    @Override
    public void onDestroyView() {

        // Dropping the listeners and callbacks, then clearing click handlers and child views,
        // breaks references from the view tree back to this fragment before super.onDestroyView
        // runs.
        mAuthorClickListener = null;
        mRelatedItemClickListener = null;
        mNewsItemHydrationCallbacks = null;
        clearViewListener(mRoot.findViewById(R.id.story_authors));

        View v = mRoot.findViewById(R.id.story_image);
        if (v instanceof FillWidthRoundedImageView) {
            ((FillWidthRoundedImageView) v).clearDrawables();
        }
        clearViewListener(v);

        clearViewListener(mRoot.findViewById(R.id.story_big_story_holder));

        // The panel getters pick top or bottom from the current configuration, so whichever views
        // currently hold each list are the ones cleared.
        if (getOutbrainRelatedItemsRoot() != null) {
            getOutbrainRelatedItemsRoot().removeAllViews();
        }

        if (getRelatedItemsRoot() != null) {
            getRelatedItemsRoot().removeAllViews();
        }

        // Clears the privacy-policy click listener set in populateOutbrainRelatedOutbrainItems on
        // the Outbrain logo container.
        getOutbrainRelatedOutbrainLogoContainer().setOnClickListener(null);

        unregisterBackPressedListener();
        removeChromecastListener();

        // mRoot is nulled only when it is a ViewGroup; the body container is emptied and nulled
        // separately after it.
        if (mRoot instanceof ViewGroup) {
            ((ViewGroup) mRoot).removeAllViews();
            mRoot = null;
        }

        if (mNewsItemBody != null) {
            mNewsItemBody.removeAllViews();
            mNewsItemBody = null;
        }

        if (mViewList != null) {
            mViewList.clear();
        }

        super.onDestroyView();
    }

    /**
     * Detaches mVideoView's listeners before dropping the reference; a null video view is skipped.
     */
    protected void clearVideoView() {
        if (mVideoView != null) {
            mVideoView.clearListeners();
            mVideoView = null;
        }
    }

    /**
     * Null views are skipped, so callers can pass the direct result of findViewById.
     */
    protected void clearViewListener(View view) {
        if (view != null) {
            view.setOnClickListener(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share is handled here; every other item goes to the parent.
        if (item.getItemId() == R.id.menu_share) {
            shareNewsItem();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onOutbrainRecommendationsFailure(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse recommendationsResponse) {
        // Failures only print the stack trace, and the related panels keep whatever they last
        // showed.
        Log.i(TAG, recommendationsResponse.getAll().toString());
        ArrayList<OBRecommendation> outbrainItems  = recommendationsResponse.getAll();
        ArrayList<OBRecommendation> selectedOutbrainItems = new ArrayList<>();

        // Keeps only the first N recommendations, where N comes from the web configuration. With N
        // = 3 and 5 items returned, items 0 to 2 are shown; with N = 3 and 2 returned, both are
        // shown.
        int numOutbrainNumStories = WebConfigurationManager.getShouldShowNumOutbrain();
        Log.i(TAG, outbrainItems.size() + " items came from the feed and we want to show " + numOutbrainNumStories);
        for (int i = 0; i < Math.min(numOutbrainNumStories, outbrainItems.size()); i++) {
            selectedOutbrainItems.add(outbrainItems.get(i));
        }

        populateOutbrainRelatedItems(selectedOutbrainItems);
    }

    @Override
    public void onPagedAway() {
        // The in-view flag is cleared even when the fragment is detached, but web views are paused
        // only while it is added.
        mIsPageInView = false;

        if(!isAdded()) {
            return;
        }

        stopWebView();
    }

    @Override
    public void onPagedTo(boolean isUserSwipingArticles) {

        // Pages that are not the current fragment ignore this call entirely, including the flag
        // update.
        if (!isCurrentFragment()) {
            return;
        }

        mIsPageInView = true;

        // Order matters. Recommendations are requested, paused body web views are rebuilt,
        // election web views are reloaded, and the share intent is pointed at this item.
        fetchOutbrainItems();

        updateWebview();

        refreshElectionWebview();

        // update the share intent and share button
        updateShareIntent(mNewsItem);

        // A swipe arrival defers the read event to onScrolled; any other arrival logs it now.
        this.isUserSwipingArticles = isUserSwipingArticles;
        if (!this.isUserSwipingArticles) {
            logReadArticleAppboyEvent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the visible page pauses its web views when the activity pauses.
        if (!isCurrentFragment()) {
            return;
        }

        stopWebView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the font size and theme, which may have changed while paused, and restores web
        // views removed by stopWebView.
        refreshFontSize();

        updateWebview();

        applyTheme();

        // Refetches recommendations only for the page in view, so off-screen pages make no request
        // when the activity resumes.
        if (mIsPageInView) {
            fetchOutbrainItems();
        }

        // Covers returning to an already visible article; mCustomEventSent still limits the events
        // to one send.
        if (isCurrentFragment() && !isUserSwipingArticles) {
            logReadArticleAppboyEvent();
        }
    }

    @Override
    public void onScrolled(NestedScrollView nestedScrollView, int scrollY) {

        // Any downward scroll position on a page reached by swiping counts as reading the article.
        if (scrollY > 0 && isUserSwipingArticles) {
            logReadArticleAppboyEvent();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Marks this screen as the priority one for image loading.
        getImageManager().setAsPriorityScreen();

        // The section must be read before displayNewsItem, which passes it to the alert widget
        // check.
        mSection = ((Section)getArguments().getSerializable(ARG_SECTION));

        mErrorRoot = mRoot.findViewById(R.id.error_layout_root);
        
        // Reads mRoot, so it runs after onCreateView has inflated and bound the layout.
        displayNewsItem();
    }

    /**
     * Opens the URL in NewsItemActivity with the IsOutbrainWebView extra set, rather than in an
     * external browser.
     */
    public void openOutbrainInWebView(String outbrainClickLink) {
        Intent intent = new Intent(getActivity(), NewsItemActivity.class);
        intent.setData(Uri.parse(outbrainClickLink));
        intent.putExtra("IsOutbrainWebView", true);
        startActivity(intent);
    }

    /**
     * Starts sharing for the current item and records a share-initiated tracking event.
     */
    public void shareNewsItem () {
        NewsItemUtil.startShare(mNewsItem, getContext());

        // omniture tracking
        OmnitureTracking.fireSharingInitiated();
    }

    /**
     * Each call either requests recommendations or, just after a related row was clicked, skips
     * one request; the flag is always reset, so the next call fetches again. Results arrive in
     * onOutbrainRecommendationsSuccess or onOutbrainRecommendationsFailure. The request is keyed
     * by the item's link and the widget id resource.
     */
    private void fetchOutbrainItems() {

        if (!mWasOutbrainOpened) {
            String outbrainWidgetId = getActivity().getResources().getString(R.string.outbrain_widget_id);
            OBRequest request = new OBRequest(mNewsItem.newsItemLink, outbrainWidgetId);
            Outbrain.fetchRecommendations(request, this);
        }

        mWasOutbrainOpened = false;
    }

    /**
     * Only Story items are rendered; any other NewsItem leaves the progress view showing and the
     * scroll view untouched.
     */
    public void displayNewsItem() {
        if (mNewsItem instanceof Story) {
            Story story = (Story) mNewsItem;

            //Set image
            if (story.image != null && !TextUtils.isEmpty(story.image.url)) {
                // The image loads with a progress indicator; with no image URL, the whole image
                // frame is removed from layout instead.
                getImage(story.image.url, mNewsItemImage, new BRProgressImageRunnable(mNewsItemImage, new ProgressBar(mNewsItemImage.getContext())));
            } else {
                mNewsItemImageFrame.setVisibility(View.GONE);
            }
            // Tapping the image toggles the caption overlay, see onNewsItemImageClicked.
            mNewsItemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNewsItemImageClicked();
                }
            });

            if (story.image != null && story.image.credit != null) {
                mNewsItemImageCredit.setText(story.image.credit);
            }

            if (story.image != null && story.image.caption != null) {
                String imageCaption = story.image.caption;
                // A caption that is empty or the literal text "null" shows the no-caption string
                // instead; a null caption leaves the caption view unchanged, because of the outer
                // check.
                if (imageCaption == null || TextUtils.isEmpty(imageCaption) || imageCaption.equals("null"))
                    mNewsItemImageCaption.setText(R.string.no_image_caption);
                else
                    mNewsItemImageCaption.setText(imageCaption);
            }

            mNewsItemTitleTextView.setText(story.getTitle());
            FragmentActivity activity = getActivity();
            // The title font is loaded from the app's assets on every call, then the user's font
            // size is applied on top.
            Typeface titleTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ProximaNova-Semibold.otf");
            mNewsItemTitleTextView.setTypeface(titleTypeface);
            AbcNewsUtil.applyFontSize(activity, mNewsItemTitleTextView);

            try {
                //Set main article contents
                mViewList = NewsItemUtil.handleLinkSpans(getContext(), formatStoryDescription(story), mNewsItemBody, story);
            } catch (Exception e) {
                Log.e(TAG, "Error parsing articles: " + e.getMessage());
                e.printStackTrace();
                displayError(false);
            }

            // A parse failure shows the error layout but still falls through to the metadata and
            // visibility steps below.
            populateMetaData(story, activity);

            mRoot.findViewById(R.id.progress).setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
            // Registers this fragment so onScrolled receives scroll positions for the read event.
            mScrollView.setListener(this);

            // update the share intent and the menu bar
            if (activity instanceof NewsItemActivity) {
                updateShareIntent(mNewsItem);
                ((NewsItemActivity) activity).updateMenuBar();
            }

            // The signup widget is added to its container only when AlertWidgetUtils allows it for
            // this section.
            if (AlertWidgetUtils.shouldShowAlertWidget(getContext(), mSection)) {
                AlertWidgetUtils.setupAlertWidget(getContext(), mAlertSignupWidgetContainer);
            }
        }
    }

    /**
     * The caption and its background switch together between VISIBLE and INVISIBLE, so the image
     * area keeps its size either way.
     */
    protected void onNewsItemImageClicked() {
        ImageView captionBackground = ((ImageView)mRoot.findViewById(R.id.story_image_caption_background));
        int visibility;
        if(captionBackground.getVisibility() == View.VISIBLE){
            visibility = View.INVISIBLE;
        } else {
            visibility = View.VISIBLE;
        }

        captionBackground.setVisibility(visibility);
        mNewsItemImageCaption.setVisibility(visibility);
    }

    /**
     * Only TextView entries of mViewList are resized; web views and other objects are skipped.
     */
    private void refreshFontSize() {
        if (mViewList != null) {
            for (Object item : mViewList) {
                if (item instanceof TextView) {
                    TextView tv = (TextView) item;
                    AbcNewsUtil.applyFontSize(getActivity(), tv);
                }
            }
        }
    }

    /**
     * Sets the same visibility on both the credit and the caption.
     */
    protected void setNewsItemImageCreditVisible(int visibility) {
        mNewsItemImageCredit.setVisibility(visibility);
        mNewsItemImageCaption.setVisibility(visibility);
    }

    /**
     * Prepends the story's dateline to its description, after trimming leading
     * line breaks, tabs and spaces from the description.
     * @param story
     * @return
     */
    private String formatStoryDescription(Story story) {
        // With no dateline, or one of only whitespace, the description is returned untouched and
        // no trimming happens.
        String description = story.newsItemDescription;
        if (TextUtils.isEmpty(story.dateline) || TextUtils.isEmpty(story.dateline.trim())) {
            return description;
        }
        // Now we trim incoming HTML content
        // remove leading line breaks
        while (description.indexOf("\n") == 0) {
            description = description.replaceFirst("\n", "");
        }
        // remove tabs
        while (description.indexOf("\t") == 0) {
            description = description.replaceFirst("\t", "");
        }
        // remove preceding spaces
        while (description.indexOf(" ") == 0) {
            description = description.replaceFirst(" ", "");
        }
        // remove any line break at the start of the first <p>
        description = description.replaceFirst("<p>\n", "<p>");
        boolean addedToBeginning = false;
        // only check the beginning of the description to look for the first paragraph
        int firstParagraphIndex = description.indexOf("<p>");
        // The dateline goes inside the first paragraph only when "<p>" starts within the first 10
        // characters. For " \n<p>Text", the space loop strips the space, and "<p>" is then at
        // index 1, giving "\n<p>CITY &#8212; Text". The leading newline stays because the newline
        // loop ran before the space loop.
        if (firstParagraphIndex >= 0 && firstParagraphIndex < 10) {
            addedToBeginning = true;
            // prepend the dateline to the description
            description = description.replaceFirst("<p>", "<p>" + story.dateline + " &#8212; ");
        }
        // Fallback when there is no early "<p>". For "Body text" with dateline "CITY" the result
        // is "CITY &#8212; Body text".
        if (!addedToBeginning) {
            // prepend the dateline to the description start
            description = story.dateline + " &#8212; " + description;
        }
        return description;
    }

    private void populateMetaData(Story story, FragmentActivity activity) {
        // When the item has both a show name and a custom attribute, the date goes in the overflow
        // slot; otherwise it goes in the top slot.
        boolean showNameAndAttribute = hasShowName(story) && hasCustomAttribute(story);
        TextView dateView;
        if (showNameAndAttribute) {
            dateView = (TextView) mRoot.findViewById(R.id.story_publication_date_overflow);
        } else {
            dateView = (TextView) mRoot.findViewById(R.id.story_publicationDate_top_view);
        }

        dateView.setVisibility(View.VISIBLE);
        dateView.setText(NewsItemUtil.getFormattedDateBasedOnYear(story.getPubTimestamp()));
        
        final TextView hashtagTextView = (TextView) mRoot.findViewById(R.id.story_hashtag);
        TextView showTitleTextView = (TextView) mRoot.findViewById(R.id.story_show_title);

        // A display name turns the hashtag view into a yellow link, shows the first divider and
        // opens the topic screen with the custom attribute and name.
        if (StringUtils.isNonEmpty(story.getDisplayName())) {
            hashtagTextView.setText(story.getDisplayName());
            hashtagTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_yellow));
            mStoryDividerOne.setVisibility(View.VISIBLE);
            hashtagTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashtagTopicActivity.openHashTagTopicActivity(getContext(), story.getCustomAttribute(), story.getDisplayName());
                }
            });
        }

        if (hasShowName(story)) {
            showTitleTextView.setText(story.getLogo().name);

            // The second divider appears only when a show name is present without the attribute
            // and name pairing.
            if (!showNameAndAttribute) {
                mStoryDividerTwo.setVisibility(View.VISIBLE);
            }
            NewsItemUtil.setShowTitleColor(showTitleTextView,story);
        }
    }

    /**
     * The helpers hold the two conditions that decide where the date is placed and whether the
     * show title is shown.
     */
    private boolean hasCustomAttribute(Story story) { return StringUtils.isNonEmpty(story.getCustomAttribute()); }
    private boolean hasShowName(Story story) { return story.getLogo() != null && !TextUtils.isEmpty(story.getLogo().name); }

    private void setupBigStoryModule() {
            // The module is built only when the item has a collection container, title and label;
            // otherwise its holder keeps its layout default.
            if (mNewsItem.mStoryCollectionItemsContainer != null && mNewsItem.getCollectionTitle() != null && mNewsItem.getCollectionLabel() != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            //Set up mosaic layout
            ViewGroup clusterRoot = (ViewGroup) mRoot.findViewById(R.id.story_big_story_holder);
            // Passing clusterRoot as the parent attaches the inflated module to it directly.
            View bigStoryModuleMaster = inflater.inflate(R.layout.item_big_story_module_master, clusterRoot);
            RelativeLayout bigStoryRoot = (RelativeLayout) bigStoryModuleMaster.findViewById(R.id.big_story_module_root);
            NewsItemUtil.bigStoryCollageInflater(getImageManager(), inflater,bigStoryRoot,mNewsItem,true);

            TextView topicTitleModule = (TextView) bigStoryModuleMaster.findViewById(R.id.title);
            topicTitleModule.setText(mNewsItem.getCollectionTitle());

            TextView collectionLabel = (TextView) bigStoryModuleMaster.findViewById(R.id.collection_label);
            collectionLabel.setText(mNewsItem.getCollectionLabel());
            clusterRoot.setVisibility(View.VISIBLE);
            clusterRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NewsItemActivity.class);
                    // The holder click opens NewsItemActivity in big-story mode, passing this
                    // item's guid and the section.
                    intent.putExtra("bigStoryType", true);
                    intent.putExtra("extraNewsItemGuid", mNewsItem.longGuid);
                    intent.putExtra("extraSection", mSection);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Without an item no loaders start, and the authors and related views keep their layout state.
     */
    protected void startLoaders() {
        if (mNewsItem != null) {
            // load the authors
            getLoaderManager().initLoader(LOADER_AUTHORS, null, mNewsItemHydrationCallbacks);

            // load the related items
            getLoaderManager().initLoader(LOADER_RELATED_ITEMS, null, mNewsItemHydrationCallbacks);
        }
    }

    /**
     * Returns 0 when no main configuration is loaded, the configured position when Outbrain
     * display is on, and 2 when it is off. Only the value 1 changes layout: it puts Outbrain in
     * the top panel and in-house related items in the bottom one.
     */
    private int getOutbrainPosition(){
        int outbrainPosition = 0;
        MainConfigModel mainConfigModel = WebConfigurationManager.getInstance().getMainConfigData();
        if(mainConfigModel != null){
            if(mainConfigModel.getDisplayOutbrain()){
                outbrainPosition = mainConfigModel.getOutbrainPosition();
            } else {
                outbrainPosition = 2;
            }
        }
        return outbrainPosition;
    }

    /**
     * The six getters pair each list with the title and logo container of the same panel. With
     * position 1, Outbrain uses the top root, top title and top logo; with any other value the
     * pairing is reversed.
     */
    private LinearLayout getOutbrainRelatedItemsRoot(){
        if(getOutbrainPosition() == 1){
            return mNewsItemRelatedRootTop;
        } else {
            return mNewsItemRelatedRootBottom;
        }
    }

    private LinearLayout getRelatedItemsRoot(){
        if(getOutbrainPosition() == 1){
            return mNewsItemRelatedRootBottom;
        } else {
            return mNewsItemRelatedRootTop;
        }
    }

    private BRFontTextView getRelatedItemsTitle(){
        if(getOutbrainPosition() == 1){
            return mNewsItemRelatedTitleBotom;
        } else {
            return mNewsItemRelatedTitleTop;
        }
    }

    private BRFontTextView getOutbrainRelatedItemsTitle(){
        if(getOutbrainPosition() == 1){
            return mNewsItemRelatedTitleTop;
        } else {
            return mNewsItemRelatedTitleBotom;
        }
    }

    private RelativeLayout getRelatedOutbrainLogoContainer(){
        if(getOutbrainPosition() == 1){
            return mNewsItemOutbrainPoweredBottom;
        } else {
            return mNewsItemOutbrainPoweredTop;
        }
    }

    private RelativeLayout getOutbrainRelatedOutbrainLogoContainer(){
        if(getOutbrainPosition() == 1){
            return mNewsItemOutbrainPoweredTop;
        } else {
            return mNewsItemOutbrainPoweredBottom;
        }
    }

    private OBTextView getPoweredByOutbrainTextView(){
        return mOutbrainPoweredByTextView;
    }

    /**
     * Returns early when detached, since rows are inflated and styled from resources. The in-house
     * panel's logo container is always hidden.
     */
    private void populateRelatedItems() {

        if (getActivity() == null) {
            return;
        }

        BRFontTextView brFontTextView = getRelatedItemsTitle();
        LinearLayout relatedRoot = getRelatedItemsRoot();
        getRelatedOutbrainLogoContainer().setVisibility(View.GONE);
        if (mNewsItem != null && mNewsItem.relatedItems != null && !mNewsItem.relatedItems.isEmpty()) {

            brFontTextView.setText(R.string.story_related);
            int index = 0;
            // Distinct items determine which row is last; duplicates are skipped in the loop
            // below, so the index only counts rows actually added. For A, B, A the count is 2, and
            // B at index 1 gets the bottom background.
            int rowCount = new HashSet<>(mNewsItem.relatedItems).size();
            ArrayList<RelatedItem> displayedItems = new ArrayList<>();
            relatedRoot.removeAllViews();

            for (final RelatedItem relatedItem : mNewsItem.relatedItems) {
                if (!displayedItems.contains(relatedItem)) {
                    RelativeLayout listItem = (RelativeLayout) LayoutInflater.from(mRoot.getContext()).inflate(R.layout.include_related_item, null);
                    TextView tv = (TextView) listItem.findViewById(R.id.related_title);
                    setRelatedItemStyle(index, rowCount, listItem, tv);
                    index++;
                    tv.setText(relatedItem.title);

                    listItem.setVisibility(View.VISIBLE);

                    listItem.setTag(relatedItem);
                    listItem.setOnClickListener(mRelatedItemClickListener);
                    // Video items are prefixed with two spaces, and a play icon ImageSpan replaces
                    // the first of them, aligned to the text baseline.
                    if (relatedItem.type.equalsIgnoreCase("video")) {
                        SpannableStringBuilder ssb = new SpannableStringBuilder("");
                        Drawable icon = getResources().getDrawable(R.drawable.ic_playvideo_relatedstory);
                        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                        tv.setText(ssb);
                        ssb.append("  ").append(relatedItem.title);
                        ssb.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        tv.setText(ssb);
                    }
                    relatedRoot.addView(listItem);
                    displayedItems.add(relatedItem);
                }
            }
            ((ViewGroup)brFontTextView.getParent()).setVisibility(View.VISIBLE);
            relatedRoot.setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup)brFontTextView.getParent()).setVisibility(View.GONE);
            relatedRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the recommendations callback, so it checks that the fragment is attached and its
     * root still exists before touching views.
     */
    private void populateOutbrainRelatedItems(ArrayList<OBRecommendation> selectedOutbrainItems) {

        if (getActivity() == null || mRoot == null) {
            return;
        }

        BRFontTextView brFontTextView = getOutbrainRelatedItemsTitle();
        LinearLayout relatedRoot = getOutbrainRelatedItemsRoot();

        // We don't show the Outbrain related items if:
        // 1. The widget/panel is disabled
        // 2. There are no outbrain items to be shown
        if (!WebConfigurationManager.shouldShowOutbrain() || selectedOutbrainItems == null || selectedOutbrainItems.isEmpty()) {
            ((ViewGroup)brFontTextView.getParent()).setVisibility(View.GONE);
            // The title's parent, the logo container and the list root are all hidden together, so
            // nothing of the sponsored panel remains.
            getOutbrainRelatedOutbrainLogoContainer().setVisibility(View.GONE);
            relatedRoot.setVisibility(View.GONE);
        } else {
            brFontTextView.setText(R.string.outbrain_sponsored_links);
            int index = 0;
            // The same distinct-count and skip-duplicates scheme as in populateRelatedItems
            // decides which row gets the bottom background.
            int rowCount = new HashSet<>(selectedOutbrainItems).size();
            ArrayList<OBRecommendation> displayedItems = new ArrayList<>();
            relatedRoot.removeAllViews();

            for (final OBRecommendation relatedItem : selectedOutbrainItems) {
                if (!displayedItems.contains(relatedItem)) {
                    RelativeLayout listItem = (RelativeLayout) LayoutInflater.from(mRoot.getContext()).inflate(R.layout.include_related_item, null);
                    TextView tv = (TextView) listItem.findViewById(R.id.related_title);
                    setRelatedItemStyle(index, rowCount, listItem, tv);
                    index++;
                    SpannableString outbrainSpan = new SpannableString(relatedItem.getContent() + "  " + relatedItem.getSourceName());
                    // The style span covers the last space plus the source name. For content "Abc"
                    // and source "Src", the text "Abc  Src" is 8 long and the span runs from 4 to
                    // 8.
                    outbrainSpan.setSpan(new TextAppearanceSpan(getActivity(), R.style.Outbrain_Author), outbrainSpan.length() - relatedItem.getSourceName().length() - 1, outbrainSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.setText(outbrainSpan, TextView.BufferType.SPANNABLE);
                    listItem.setVisibility(View.VISIBLE);

                    listItem.setTag(relatedItem);
                    listItem.setOnClickListener(mRelatedItemClickListener);
                    relatedRoot.addView(listItem);
                    displayedItems.add(relatedItem);
                }
            }
            ((ViewGroup)brFontTextView.getParent()).setVisibility(View.VISIBLE);
            getOutbrainRelatedOutbrainLogoContainer().setVisibility(View.VISIBLE);
            // The powered-by text view is registered with the widget id and the article link, and
            // the logo container opens the privacy policy.
            Outbrain.registerOBTextView(getPoweredByOutbrainTextView(), getActivity().getResources().getString(R.string.outbrain_widget_id), mNewsItem.newsItemLink);
            relatedRoot.setVisibility(View.VISIBLE);
            getOutbrainRelatedOutbrainLogoContainer().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsItemActivity.showOutbrainPrivacyPolicy(getContext());
                }
            });
        }
        // The in-house list is redrawn after every Outbrain update, and that also hides the
        // in-house panel's logo container again.
        populateRelatedItems();
    }

    /**
     * Builds one line of names. With named authors A, B and C the output is A, then the
     * additional-author string and B, then the last-author string and C. A separator is added only
     * when both the current author has text and the line is already non-empty.
     */
    private void populateAuthors() {
        if (mNewsItem != null && mNewsItem.authors != null && mNewsItem.authors.size() > 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder("");
            Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_twitterbird_blue);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            int index = 0;
            int authorCount = mNewsItem.authors.size();

            for (Author author : mNewsItem.authors) {
                boolean hasName = author.authorName != null && !TextUtils.isEmpty(author.authorName.trim());
                boolean hasProvider = !TextUtils.isEmpty(author.authorProvider);
                boolean hasSocialHandle = !TextUtils.isEmpty(author.socialUsername) && !TextUtils.isEmpty(author.socialLink);

                if ((hasName || hasProvider) && ssb.length() > 0) {
                    if (index == authorCount-1) {
                        // last author -- prepend with, and
                        ssb.append(getString(R.string.last_author));
                    } else if (index < authorCount-1) { // handle multiple authors
                        ssb.append(getString(R.string.additional_author));
                    }
                }

                if (hasName) {
                    ssb.append(author.authorName.trim());
                    // show icon if has social username and link fields available
                    if (hasSocialHandle) {
                        // Two spaces are appended and the bird icon replaces the last of them,
                        // marking authors that have a social link.
                        ssb.append("  ");
                        ssb.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), ssb.length()-1, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }

                // A provider follows its author's name, after the additional-author separator, or
                // stands alone when there is no name.
                if (hasProvider) {
                    if (hasName) {
                        ssb.append(getString(R.string.additional_author));
                    }
                    ssb.append(author.authorProvider.trim());
                }

                index++;
            }
            mNewsItemAuthorsTextView.setText(ssb);
            // The authors list becomes the view tag that mAuthorClickListener reads to choose a
            // link.
            mNewsItemAuthorsTextView.setTag(mNewsItem.authors);
            mNewsItemAuthorsTextView.setOnClickListener(mAuthorClickListener);

        } else {
            Log.d(TAG, "no authors available");
            mNewsItemAuthorsTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty or null links are ignored. When no app can handle the view intent, the exception is
     * dropped, so the tap does nothing.
     */
    private void startActivityWithIntent(String link) {
        if (StringUtils.isNonEmpty(link)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // NO-OP
            }
        }
    }

    // iterate through webview list and remove it, refresh on paged to
    private void stopWebView() {
        // The iterator's remove is used so entries can be dropped from mViewList while it is being
        // walked.
        Iterator it = mViewList.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item instanceof WebView) {
                WebView wv = (WebView) item;
                if (!"election_webview_tag".equals(wv.getTag())) {
                    try {
                        Class webViewClass = Class.forName("android.webkit.WebView");
                        // WebView.onPause is called through reflection, and any reflection failure
                        // leaves that view in place, still in mViewList.
                        Method method = webViewClass.getMethod("onPause", (Class[]) null);
                        method.invoke(wv, (Object[]) null);
                        mNeedToRefreshWebview = true;
                        // Each paused non-election web view is detached from the body and its
                        // list, and the refresh flag is set. Election web views are never touched
                        // here.
                        mNewsItemBody.removeView(wv);
                        it.remove(); //added back on resume again
                    } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {

                    }
                }
            }
        }
    }

    private void updateWebview() {
        // Does nothing unless stopWebView has removed views since the last rebuild.
        if (!mNeedToRefreshWebview) {
            return;
        }

        LinearLayout nestedContainer = (LinearLayout) (mRoot.findViewById(R.id.story_webview_container));
        List<Object> viewList = new ArrayList<>();
		Story story = (Story) mNewsItem;

		try {
			// The description is parsed again into the hidden web-view container, producing fresh
			// views in the same order as the original body.
			viewList = NewsItemUtil.handleLinkSpans(getContext(), formatStoryDescription(story), nestedContainer, story);
		} catch (Exception e) {
			Log.e(TAG, "Error parsing articles: " + e.getMessage());
			e.printStackTrace();
			displayError(false);
        }
        //Populate webviews back to normal container
        ArrayList<Integer> webViewPosition = getWebviewIndices(viewList, nestedContainer);
        // Each fresh non-election WebView moves to the body at the index it had in the container.
        // If the container holds text, web view, text, web view, the indices are 1 and 3, so the
        // views return to body positions 1 and 3.
        if(webViewPosition != null && webViewPosition.size() > 0) {
            for (Object item : viewList) {
                if (item instanceof WebView) {
                    WebView wv = (WebView) item;
                    if (!"election_webview_tag".equals(wv.getTag())) {
                        // Indices are consumed in order, one per matching view, because
                        // getWebviewIndices uses the same filter and order.
                        int position = webViewPosition.remove(0);
                        nestedContainer.removeView(wv);
                        mNewsItemBody.addView(wv, position);
                        // The view goes back into mViewList at the same index, so a later
                        // stopWebView finds it again.
                        mViewList.add(position, wv);
                    }
                }
            }
        }

        //empty container
        nestedContainer.removeAllViews();
        // Whatever text views the rebuild created are discarded with the container's children;
        // only the web views were kept.
        mNeedToRefreshWebview = false;
    }

    /**
     * Returns the index within parent of each non-election WebView in views, in list order.
     */
    private ArrayList<Integer> getWebviewIndices(List<Object> views, ViewGroup parent) {
        ArrayList<Integer> indices = new ArrayList<>();
        for(Object view : views) {
            if(view instanceof WebView && !"election_webview_tag".equals(((WebView) view).getTag())) {
                indices.add(parent.indexOfChild((WebView) view));
            }
        }
        return indices;
    }

    /**
     * Reloads every election-tagged web view in the body: its cache is cleared, about:blank is
     * loaded, then its last URL, forcing a fresh fetch each time the page is shown.
     */
    private void refreshElectionWebview() {
        for (int i = 0; i < mNewsItemBody.getChildCount(); i++) {
            View child = mNewsItemBody.getChildAt(i);
            if (child instanceof WebView) {
                WebView webView = (WebView) child;
                if ("election_webview_tag".equals(webView.getTag())) {
                    String url = webView.getUrl();
                    webView.clearCache(true);
                    webView.loadUrl("about:blank");
                    webView.loadUrl(url);
                }
            }
        }
    }

    /**
     * Sets background, title, author and related-title colors for the dark or light theme,
     * recolors every direct TextView child of the body, then restyles existing related rows to
     * match.
     */
    protected void applyTheme() {
        LinearLayout container = (LinearLayout) mRoot.findViewById(R.id.story_root);

        AbcNewsUtil.applyFontSize(getActivity(), mNewsItemTitleTextView);

        int textColor;

        if (AbcNewsUtil.isDarkThemeEnabled(getActivity())) {
            container.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_theme_background));
            mNewsItemTitleTextView.setTextColor(Color.WHITE);
            mNewsItemAuthorsTextView.setTextColor(Color.LTGRAY);
            textColor = Color.WHITE;
            TextView relatedItemsTitle = getOutbrainRelatedItemsTitle();
            relatedItemsTitle.setTextColor(Color.WHITE);
            ((ViewGroup)relatedItemsTitle.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_grey));
            relatedItemsTitle = getRelatedItemsTitle();
            relatedItemsTitle.setTextColor(Color.WHITE);
            ((ViewGroup)relatedItemsTitle.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_grey));
        } else {
            container.setBackgroundColor(Color.WHITE);
            mNewsItemTitleTextView.setTextColor(Color.BLACK);
            mNewsItemAuthorsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_grey));
            textColor = Color.BLACK;
            TextView relatedItemsTitle = getOutbrainRelatedItemsTitle();
            relatedItemsTitle.setTextColor(Color.BLACK);
            ((ViewGroup)relatedItemsTitle.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.nav_light_grey));
            relatedItemsTitle = getRelatedItemsTitle();
            relatedItemsTitle.setTextColor(Color.BLACK);
            ((ViewGroup)relatedItemsTitle.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.nav_light_grey));
        }

        // Only direct TextView children are recolored; text nested in other containers keeps its
        // color.
        int childCount = mNewsItemBody.getChildCount();
        for (int i = 0; i < childCount; i ++) {
            View child = mNewsItemBody.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(textColor);
            }
        }

        // Rows added before a theme change keep their old backgrounds until these calls rerun
        // setRelatedItemStyle on them.
        setAbcRelatedItemsStyle();
        setOutbrainRelatedItemsStyle();
    }

    /**
     * The total count is the number of rows in the root. Each row's first child is taken as its
     * title.
     */
    private void setAbcRelatedItemsStyle() {
        LinearLayout relatedRoot = getRelatedItemsRoot();
        int childCount = relatedRoot.getChildCount();
        for(int i = 0; i < childCount; i ++){
            View child = relatedRoot.getChildAt(i);
            if (child instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) child;
                TextView tv = (TextView) layout.getChildAt(0);
                setRelatedItemStyle(i, childCount, layout, tv);
            }
        }
    }

    /**
     * Same restyling pass as setAbcRelatedItemsStyle, applied to the Outbrain panel.
     */
    private void setOutbrainRelatedItemsStyle() {
        LinearLayout relatedRoot = getOutbrainRelatedItemsRoot();
        int childCount = relatedRoot.getChildCount();
        for(int i = 0; i < childCount; i ++){
            View child = relatedRoot.getChildAt(i);
            if (child instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) child;
                TextView tv = (TextView) layout.getChildAt(0);
                setRelatedItemStyle(i, childCount, layout, tv);
            }
        }
    }

    private void setRelatedItemStyle(int index, int totalCount, RelativeLayout listItem, TextView tv) {
        // Only the last row of a list with two or more rows gets the bottom background. A single
        // row gets the normal one: with 3 rows, index 2 is last; with 1 row, index 0 is not.
        boolean isLastRelatedItem = totalCount > 1 && index == totalCount - 1;
        if (AbcNewsUtil.isDarkThemeEnabled(getActivity())) {
            tv.setTextColor(Color.WHITE);
            listItem.setBackground(ContextCompat.getDrawable(getContext(), isLastRelatedItem ? R.drawable.related_background_bottom_dark : R.drawable.related_background_dark));
        } else {
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.related_item_text_color));
            listItem.setBackground(ContextCompat.getDrawable(getContext(), isLastRelatedItem ? R.drawable.related_background_bottom : R.drawable.related_background));
        }
    }

    /**
     * The saved offset is applied in a posted runnable, so it runs after the new rows have been
     * laid out and the content is tall enough to scroll that far.
     */
    private void setScrollViewPosition() {
        if (getArguments().containsKey(KEY_SCROLL)) {
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(0, getArguments().getInt(KEY_SCROLL));
                }
            });
        }
    }

    private void logReadArticleAppboyEvent() {
        // only log custom one time per news item detail page
        if (!mCustomEventSent && mNewsItem != null) {
            // Appboy calls run only when an instance is available, but the sent flag is set either
            // way, so the event is never retried for this fragment.
            Appboy appboy = Appboy.getInstance(getContext());
            if(appboy != null) {
                // The in-app message refresh is requested first. The hashtag event is logged only
                // when a custom attribute exists, followed by the plain read event and an
                // immediate flush.
                appboy.requestInAppMessageRefresh();

                // only log the hashtag custom event if a custom attribute exists
                if (StringUtils.isNonEmpty(mNewsItem.getCustomAttribute())) {
                    String readHasTagEvent = APPBOY_READ_CUSTOM_EVENT_PREFIX + mNewsItem.getCustomAttribute();
                    appboy.logCustomEvent(readHasTagEvent);
                }

                appboy.logCustomEvent(APPBOY_READ_ARTICLE);

                appboy.requestImmediateDataFlush();
            }

            mCustomEventSent = true;
        }
    }
}
