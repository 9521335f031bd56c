/*
 * Shows the user's alert items in a vertical RecyclerView and passes suggested topics to the same
 * adapter. The activity pushes alerts through updateAlertsList, which can happen before or after
 * onActivityCreated creates the adapter. For that reason the list is kept in mAlertsItems and
 * handed over when the adapter is built. Suggested topics are fetched by
 * MyAlertsSuggestionsDataHelper in onActivityCreated and arrive in onDataAvailable, which posts
 * the adapter update to the UI thread. onDestroy forwards to the adapter's own onDestroy.
 */
package com.abc.abcnews.ui.myAlerts;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.model.MyAlertsItem;
import com.abc.abcnews.model.SuggestedTopic;
import com.abc.abcnews.ui.BaseFragment;
import com.abc.abcnews.ui.savedArticles.ArticlesListRecyclerViewItemDecorator;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Alerts Fragment Class - Fragment that displays all the alerts associated with a particular user.
 */

public class AlertsFragment extends BaseFragment implements MyAlertsSuggestedDataListener {

    public static final String FRAG_ALERTS_PAGE = "MyAlertsFragment";
    private RecyclerView mAlertsFragmentRecyclerView;
    private AlertsFragmentRecyclerViewAdapter mAlertsFragmentRecyclerViewAdapter;
    private List<MyAlertsItem> mAlertsItems;
    private RecyclerView.LayoutManager mAlertsFragmentLayoutManager;
    private RecyclerView.ItemDecoration mAlertsFragmentRecyclerViewItemDecorator;
    private View mRoot;
    private List<SuggestedTopic> mSuggestedTopicsList;


    /**
     * Create a new instance of the fragment
     *
     * @return Alerts fragment
     */
    public static AlertsFragment newInstance() {
        return new AlertsFragment();
    }


    /**
     * Layout manager, adapter and divider decorator are set up first, then any alerts pushed
     * earlier are handed over, and only then does the suggestions fetch start. onDataAvailable
     * uses the adapter without a null check and relies on this order.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAlertsFragmentLayoutManager = new LinearLayoutManager(getContext());
        mAlertsFragmentRecyclerView.setLayoutManager(mAlertsFragmentLayoutManager);
        mAlertsFragmentRecyclerViewAdapter = new AlertsFragmentRecyclerViewAdapter(getContext());
        mAlertsFragmentRecyclerView.setAdapter(mAlertsFragmentRecyclerViewAdapter);
        mAlertsFragmentRecyclerViewItemDecorator = new ArticlesListRecyclerViewItemDecorator(getContext());
        mAlertsFragmentRecyclerView.addItemDecoration(mAlertsFragmentRecyclerViewItemDecorator);

        // The adapter was just created, so this always passes; mAlertsItems is still null if the
        // activity has not pushed alerts yet.
        if (mAlertsFragmentRecyclerViewAdapter != null) {
            mAlertsFragmentRecyclerViewAdapter.updateAlertsList(mAlertsItems);
        }

        MyAlertsSuggestionsDataHelper myAlertsSuggestionsDataHelper = new MyAlertsSuggestionsDataHelper(this);

        // Without the main config and its alerts config no fetch happens, and the adapter never
        // receives suggestions.
        if(WebConfigurationManager.getInstance().getMainConfigData() != null && WebConfigurationManager
                .getInstance().getMainConfigData().getAlertsMainConfigData() != null) {
            myAlertsSuggestionsDataHelper.getMyAlertsSuggestedData(WebConfigurationManager.getInstance()
                    .getMainConfigData().getAlertsMainConfigData().getSuggestedAlertsUrl());
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AlertsActivity) {
            ((AlertsActivity) context).setCurrentFragment(FRAG_ALERTS_PAGE);
            ((AlertsActivity) context).setupActionBar();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRoot = inflater.inflate(R.layout.frag_alerts, container, false);
        mAlertsFragmentRecyclerView = (RecyclerView) mRoot.findViewById(R.id.alerts_article_list_recycler_view);

        return mRoot;
    }

    /**
     * Only the suggested topics are used here; the alert topic pairs are ignored. The adapter
     * update runs on the UI thread, and the adapter is passed to itself as the second argument.
     */
    @Override
    public void onDataAvailable(List<SuggestedTopic> suggestedTopics, List<Pair<String, String>> alertTopics) {
        mSuggestedTopicsList = new ArrayList<>();
        mSuggestedTopicsList = suggestedTopics;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAlertsFragmentRecyclerViewAdapter.updateSuggestedTopicsList(mSuggestedTopicsList, mAlertsFragmentRecyclerViewAdapter);

                }
            });
        }

    }

    /**
     * Lets the adapter release whatever it holds once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAlertsFragmentRecyclerViewAdapter != null) {
            mAlertsFragmentRecyclerViewAdapter.onDestroy();
        }
    }

    /**
     * Repeats the onAttach registration so that returning to this fragment restores the activity's
     * tag and action bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof AlertsActivity) {
            ((AlertsActivity) getActivity()).setCurrentFragment(FRAG_ALERTS_PAGE);
            ((AlertsActivity) getActivity()).setupActionBar();
        }

    }

    /**
     * Function provides the activity access to the list of alert items and the update list method of the associated
     * recycler view
     *
     * @param alerts List of alert items which are model objects
     */
    public void updateAlertsList(List<MyAlertsItem> alerts) {
        // A null argument leaves an empty list stored and does not touch the adapter. A non-null
        // list replaces the field and goes straight to the adapter if it exists; otherwise
        // onActivityCreated delivers it later.
        mAlertsItems = new ArrayList<>();
        if (alerts != null) {
            mAlertsItems = alerts;
            if (mAlertsFragmentRecyclerViewAdapter != null) {
                mAlertsFragmentRecyclerViewAdapter.updateAlertsList(mAlertsItems);
            }
        }
    }
}
