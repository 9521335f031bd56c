/*
 * Shows the current user's alert topics with readable names. Once the activity exists, the custom
 * attributes kept in local storage are posted as JSON to the configured lookup endpoint, and the
 * alertTopic field of the reply is parsed into key and display-name pairs. An invalid URL, a
 * network failure, a non-success status, unparsable JSON or an empty result all fall back to pairs
 * whose display name is the key itself. Results from the OkHttp callback are posted to the main
 * thread, where a fresh adapter is attached to the list.
 */
package com.abc.abcnews.ui.myAlerts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.abc.abcnews.R;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.model.DisplayNameLookup;
import com.abc.abcnews.ui.BaseFragment;
import com.abc.abcnews.ui.originalsAndShows.OriginalShowItemDecorator;
import com.abc.abcnews.util.AbcNewsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment view containing RecyclerView with choices of Topic Alerts that be managed for current registered user.
 */
public class AlertsTagsManagerFragment extends BaseFragment {

    /**
     * Passed to the item decorator as the row divider height.
     */
    public static final int DIVIDER_HEIGHT_IN_PX = 3;
    /**
     * Name reported to AlertsActivity in onAttach and onResume as its current fragment.
     */
    public static final String FRAG_ALERTS_MANAGER_PAGE = "MyAlertsManagerFragment";

    private RecyclerView mAlertsManagerRecyclerView;
    private AlertsManagerRecyclerViewAdapter mAlertsManagerRecyclerViewAdapter;

    private View mRoot;


    /**
     * Network callbacks arrive off the main thread, so the view update is posted to the main
     * looper. If the fragment is no longer attached, getContext returns null and the result is
     * dropped.
     */
    private void deliverResult(final List<Pair<String, String>> keyValueList) {

        Context context = getContext();
        if (context != null) {

            // Handler ensures UI updates via main thread
            Handler mainHandler = new Handler(context.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    updateRecyclerAdapater(keyValueList);
                }
            };

            mainHandler.post(myRunnable);
        }
    }

    private DisplayNameLookup generateLookup() {
        // use lookup to fetch the original values and their associated displayable names
        DisplayNameLookup lookup = new DisplayNameLookup();
        // The lookup carries a copy of the stored attribute list, the same source the fallback
        // uses.
        lookup.setTags(new ArrayList<>(NotificationUtils.getCustomAttributeListStringInLocalStorage(getContext())));
        return lookup;
    }

    private void getAlertDisplayNames(String endPoint) {

        // With an unusable URL no request is made, and the stored attributes are shown at once.
        if (AbcNewsUtil.isValidUrl(endPoint)) {
            // request display names, if anything goes wrong, use fallback data
            try {
                OkHttpRequestManager.enqueueRequest(getDisplayNameRequest(endPoint), new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        deliverResult(useFallBackCustomAttributeList()); // use fall-back data
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body is closed here because it is never read on this path.
                        if (!response.isSuccessful()) {
                            response.close();
                            deliverResult(useFallBackCustomAttributeList()); // use fall-back data
                            return;
                        }

                        try {
                            // body().string() reads the whole reply. A reply that is not a JSON
                            // object throws JSONException and lands in the fallback below.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            List<Pair<String, String>> keyValueList = MyAlertsSuggestionsDataHelper.getAlertTopicList(jsonObject.optString(MyAlertsSuggestionsDataHelper.ALERT_TOPIC_JSON_KEY));

                            // if we have valid data, else use the fall back, deliver results within the appropriate thread
                            if (AbcNewsUtil.isNotEmpty(keyValueList)) {
                                deliverResult(keyValueList);

                            } else {
                                deliverResult(useFallBackCustomAttributeList());
                            }

                        } catch (JSONException e) {
                            deliverResult(useFallBackCustomAttributeList()); // use fall-back data
                            e.printStackTrace();
                        }
                    }
                });

            } catch (IllegalArgumentException e) {
                // Thrown while building or enqueueing the request; in that case nothing is
                // delivered.
                e.printStackTrace();
            }
        } else {
            deliverResult(useFallBackCustomAttributeList());
        }
    }

    /**
     * Builds a POST whose body is the lookup object serialized to JSON, i.e. the stored tags, sent
     * with a JSON content type.
     */
    private Request getDisplayNameRequest(String endpoint) {

        DisplayNameLookup lookup = generateLookup();
        String json = AbcNewsUtil.toJson(lookup);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return new Request.Builder()
                .url(endpoint)
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build();
    }

    public static AlertsTagsManagerFragment newInstance() {
        return new AlertsTagsManagerFragment();
    }

    /**
     * A new adapter is built on every delivery, so the context it holds is the one current at that
     * moment. onDestroy clears only the latest adapter's context.
     */
    private void updateRecyclerAdapater(List<Pair<String, String>> keyValueList) {

        // update adapter with new content
        mAlertsManagerRecyclerViewAdapter = new AlertsManagerRecyclerViewAdapter(getContext());
        mAlertsManagerRecyclerView.setAdapter(mAlertsManagerRecyclerViewAdapter);
        mAlertsManagerRecyclerViewAdapter.updateAlertTopicList(keyValueList); // user received list of Custom Attribute and their Map Values.
    }

    /**
     * Pairs each stored attribute with itself, so "politics" becomes ("politics", "politics") and
     * rows show the raw key. The adapter still filters dashed and excluded keys.
     */
    private List<Pair<String, String>> useFallBackCustomAttributeList() {

        List<Pair<String, String>> keyValueList = new ArrayList<>();
        List<String> customAttributeList = new ArrayList<>(NotificationUtils.getCustomAttributeListStringInLocalStorage(getContext()));
        for (String customAttribute : customAttributeList) {
            keyValueList.add(new Pair<>(customAttribute, customAttribute));
        }

        return keyValueList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mRoot is set in onCreateView, which runs before onActivityCreated.
        mAlertsManagerRecyclerView = (RecyclerView) mRoot.findViewById(R.id.alerts_tag_manager_recycler_view);
        mAlertsManagerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAlertsManagerRecyclerView.addItemDecoration(new OriginalShowItemDecorator(DIVIDER_HEIGHT_IN_PX));

        // Starts the lookup using the endpoint from the web configuration; the list stays empty
        // until a result is delivered.
        getAlertDisplayNames(WebConfigurationManager.getInstance().getMainConfigData().getApis().getMultipleAlertTagDisplayNameLookup());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registers this page with the host activity and refreshes its action bar. This is
        // repeated in onResume so that returning to the page restores both.
        if (context instanceof AlertsActivity) {
            ((AlertsActivity) context).setCurrentFragment(FRAG_ALERTS_MANAGER_PAGE);
            ((AlertsActivity) context).setupActionBar();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.frag_alerts_tags_manager_page, container, false);
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAlertsManagerRecyclerViewAdapter != null) {
            mAlertsManagerRecyclerViewAdapter.setContextToNull();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof AlertsActivity) {
            ((AlertsActivity) getActivity()).setCurrentFragment(FRAG_ALERTS_MANAGER_PAGE);
            ((AlertsActivity) getActivity()).setupActionBar();
        }
    }
}
