package com.abc.abcnews.ui.views;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.VideoIndexSection;
import com.abc.abcnews.tracking.BlueKaiTracking;
import com.abc.abcnews.tracking.OmnitureTracking;
import com.abc.abcnews.ui.BaseCastFragment;
import com.abc.abcnews.ui.PagerListener;
import com.abc.abcnews.ui.SectionFragment;
import com.abc.abcnews.views.AbcTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment shown for a video index section. Has a Featured and a Sections button, each loading one of the
 * subsections of the {@link com.abc.abcnews.data.table.VideoIndexSection}
 */
public class VideoIndexFragment extends BaseCastFragment implements PagerListener  {

    private static final String ARG_SECTION = "argSection";
    private static final String KEY_SECTION = "section_key";
    private static final int LOADER_SECTION_ANALYTICS = 1800;

    // this variable hosts the list of subsection urls (if they are available) one of them being Featured and the other
    // one Sections. These will be used to show / hide corresponding fragments.
    private List<String> mSubSections;
    /**
     * The subsection last loaded; invokeAnalytics(null) reports on it.
     */
    private Section mActiveSection;
    /**
     * Set once a page view is sent, so repeat cursor deliveries for the same load do not track
     * twice.
     */
    private boolean mActiveSectionTracked;
    private VideoIndexSection mVideoIndexSection;

    @Bind(R.id.video_index_featured_button)
    AbcTextView mFeaturedButton;

    @Bind(R.id.video_index_sections_button)
    AbcTextView mSectionsButton;

    /**
     * Fragments need a public no-argument constructor for re-creation; pass the section through
     * newInstance instead.
     */
    public VideoIndexFragment() {
        mActiveSectionTracked = false;
    }

    /**
     * Create a new fragment instance
     *
     * @param section - the video index section
     */
    public static Fragment newInstance(Section section) {
        VideoIndexFragment fragment = new VideoIndexFragment();
        Bundle args = new Bundle();
        // onCreate casts this back to VideoIndexSection, so the section passed in must be one.
        args.putSerializable(ARG_SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoIndexSection = (VideoIndexSection) getArguments().getSerializable(ARG_SECTION);
        mSubSections = new ArrayList<>();
        // Must run before onCreateView, which loads mSubSections.get(0); with neither URL present
        // that call throws.
        findValidSubsections();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_video_index, container, false);
        ButterKnife.bind(this, view);
        // load the first valid subsection
        loadSubsection(mSubSections.get(0), false);

        mSectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tags are the same keys findValidSubsections checks; clicks pass paged=false, so
                // no analytics are sent.
                loadSubsection("sectionsURL", false);
            }
        });

        mFeaturedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSubsection("featureURL", false);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    private LoaderManager.LoaderCallbacks<Cursor> mAnalyticsCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            switch(id) {
                case LOADER_SECTION_ANALYTICS:
                    Section analyticsSection = (Section) args.getSerializable(KEY_SECTION);
                    String analyticsUrl = null;
                    if(analyticsSection != null) {
                        analyticsUrl = analyticsSection.getUrl();
                    }

                    // A detached fragment falls through and returns null.
                    if(getActivity() != null) {
                        return new CursorLoader(
                                getActivity(),
                                Section.CONTENT_URI,
                                null,
                                "url = ?",
                                new String[]{analyticsUrl},
                                null);
                    }
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case LOADER_SECTION_ANALYTICS:
                    // Only the first matching row is read.
                    if(data != null && !data.isClosed() && data.getCount() > 0) {
                        data.moveToFirst();
                        Section analyticsSection = Section.readFromCursor(data, null);
                        // Tracking needs non-empty analytics and fires at most once per loader
                        // restart.
                        if(!TextUtils.isEmpty(analyticsSection.getAnalytics()) && !mActiveSectionTracked) {
                            OmnitureTracking.trackPageViewJson(analyticsSection.getAnalytics(), false, getActivity());
                            BlueKaiTracking.parseAndSendBlueKaiAnalytics(analyticsSection.getAnalytics());
                            mActiveSectionTracked = true;
                        }
                    }
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) { }
    };

    /**
     * A null section means keep the active one, or fall back to the first valid subsection when
     * none is active.
     */
    private void invokeAnalytics(Section section) {
        Bundle args = new Bundle();
        if(section == null) {
            /* in case we already have an active section just use it,
             * otherwise use the first valid subsection */
            if(mActiveSection == null && mVideoIndexSection != null) {
                mActiveSection = mVideoIndexSection.getSubsection(mSubSections.get(0));
            }

            args.putSerializable(KEY_SECTION, mActiveSection);
        } else {
            args.putSerializable(KEY_SECTION, section);
        }

        // Cleared before the restart so the new load can report once.
        mActiveSectionTracked = false;
        if(getActivity() != null) {
            // restartLoader drops any previous load, so an earlier section's result is not
            // delivered here.
            getLoaderManager().restartLoader(LOADER_SECTION_ANALYTICS, args, mAnalyticsCallbacks);
        }
    }

    /**
     * Load the sub section
     *
     * @param tag the tag for which the subsection needs to be loaded
     * @param paged whether analytics should be tracked for the loaded subsection
     */
    private void loadSubsection(String tag, boolean paged) {
        // if fragment is potentially already dead, nothing here
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        Section section = mVideoIndexSection.getSubsection(tag);
        Fragment currentFragment = getChildFragmentManager().findFragmentByTag(tag);

        // Tags double as fragment tags, so each subsection's fragment is created once and
        // afterwards only hidden or shown.
        hideOtherFragments(transaction, tag);
        if(currentFragment != null) {
            transaction.show(currentFragment);
        } else {
            transaction.add(R.id.fragment_content, SectionFragment.newInstance(section, false), tag);
        }

        // Any other tag leaves both buttons unchanged.
        switch (tag) {
            case "featureURL":
                mFeaturedButton.setSelected(true);
                mSectionsButton.setSelected(false);
                break;
            case "sectionsURL":
                mSectionsButton.setSelected(true);
                mFeaturedButton.setSelected(false);
                break;
        }

        // Set before invokeAnalytics(null), which reads it.
        mActiveSection = section;
        transaction.commit();
        if(paged) {
            invokeAnalytics(null);
        }
    }

    /**
     * Hide all fragments except the current selected one, the one being loaded / shown
     *
     * @param transaction a {@link FragmentTransaction} instance
     * @param keepTag tag of the fragment that needs to be kept visible
     */
    private void hideOtherFragments(FragmentTransaction transaction, String keepTag) {
        // Only tags in mSubSections are hidden; child fragments with other tags stay as they are.
        for(String tag : mSubSections) {
            // hide others other than the tag that needs to be loaded
            if(!TextUtils.equals(tag, keepTag)) {
                Fragment f = getChildFragmentManager().findFragmentByTag(tag);
                if(f != null) transaction.hide(f);
            }
        }
    }

    /**
     * find all valid sections such as "Featured" and "Sections" and update the
     * list which will be used to show / hide fragments
     */
    private void findValidSubsections() {
        // Order sets the default: Featured loads first when its URL exists, otherwise Sections.
        String[] keys = new String[] {"featureURL", "sectionsURL"};
        for(String key : keys) {
            String sectionUrl = mVideoIndexSection.getUrl(key);
            if (!TextUtils.isEmpty(sectionUrl)) {
                mSubSections.add(key);
            }
        }
    }

    /**
     * Paging callbacks are ignored here.
     */
    @Override
    public void onPagedTo(boolean paged) { }

    @Override
    public void onPagedAway() { }
}
