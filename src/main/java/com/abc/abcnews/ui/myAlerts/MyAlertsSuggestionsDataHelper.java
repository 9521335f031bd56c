/*
 * Fetches the suggested-topics payload from a URL, parses its suggestedTopic array and alertTopic
 * list, and hands both to the listener given at construction. getMyAlertsSuggestedData enqueues
 * the request; on a successful reply, the body is parsed and onDataAvailable is called inside the
 * response callback. The static getAlertTopicList is also used by the tags manager fragment to
 * turn an alertTopic string into key and display-name pairs.
 */
package com.abc.abcnews.ui.myAlerts;

import android.util.Pair;

import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.model.SuggestedTopic;
import com.abc.abcnews.util.AbcNewsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class which contains all related methods for fetching Suggested Tags for viewing on a separate Alerts Tag Manager.
 * After the data is parsed, it is passed to the data listener.
 */
public class MyAlertsSuggestionsDataHelper {

    /**
     * Public so the tags manager can read the same field from its own lookup reply.
     */
    public static final String ALERT_TOPIC_JSON_KEY = "alertTopic";

    private static final String SUGGESTED_TOPICS_JSON_KEY = "suggestedTopic";
    private static final String SUGGESTED_TOPICS_CUSTOM_ATTRIBUTE_JSON_KEY = "customAttribute";
    private static final String SUGGESTED_TOPICS_IMAGE_URL_JSON_KEY = "url";
    private static final String SUGGESTED_TOPICS_HEIGHT_JSON_KEY = "height";
    private static final String SUGGESTED_TOPICS_WIDTH_JSON_KEY = "width";

    /**
     * May be null, in which case parsed data is discarded.
     */
    private MyAlertsSuggestedDataListener mDataListener;

    public MyAlertsSuggestionsDataHelper(MyAlertsSuggestedDataListener dataListener) {
            mDataListener = dataListener;
        }

    /**
     * Each object in the parsed array may hold several entries. For [{"a":"A"},{"b":"B","c":"C"}]
     * the result is (a,A), (b,B), (c,C), in array order. A null parse result yields an empty list.
     */
    public static List<Pair<String, String>> getAlertTopicList(String tags) {

        List<Pair<String, String>> keyValueList = new ArrayList<>();
        List<Map<String,String>> mapList = AbcNewsUtil.fromJson(tags, new ArrayList<>().getClass());

        if (mapList != null) {
            for (int i = 0; i < mapList.size(); i++) {
                for (Map.Entry<String, String> entry : mapList.get(i).entrySet()) {
                    keyValueList.add(new Pair<>(entry.getKey(), entry.getValue()));
                }
            }
        }

        return keyValueList;
    }

    /**
     * All-or-nothing: a missing key or wrong type in any topic, or a missing alertTopic, throws
     * JSONException, and then the listener is not called at all.
     */
    private void parseMyAlertsSuggestedData(JSONObject jsonObject) {

        List<SuggestedTopic> suggestedTopics = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(SUGGESTED_TOPICS_JSON_KEY);
            if (jsonArray != null) {

                int suggestedTopicJsonArrayLength = jsonArray.length();
                // Each topic needs customAttribute and url strings plus integer height and width.
                for (int i = 0; i < suggestedTopicJsonArrayLength; i++) {
                    SuggestedTopic suggestedTopic = new SuggestedTopic();
                    suggestedTopic.setCustomAttribute(jsonArray.getJSONObject(i).getString(SUGGESTED_TOPICS_CUSTOM_ATTRIBUTE_JSON_KEY));
                    suggestedTopic.setImageUrl(jsonArray.getJSONObject(i).getString(SUGGESTED_TOPICS_IMAGE_URL_JSON_KEY));
                    suggestedTopic.setHeight(jsonArray.getJSONObject(i).getInt(SUGGESTED_TOPICS_HEIGHT_JSON_KEY));
                    suggestedTopic.setWidth(jsonArray.getJSONObject(i).getInt(SUGGESTED_TOPICS_WIDTH_JSON_KEY));
                    suggestedTopics.add(suggestedTopic);
                }
            }

            // parse out alert tags
            List<Pair<String, String>> keyValueList = getAlertTopicList(jsonObject.getString(ALERT_TOPIC_JSON_KEY)); // get list of custom attributes and their displayable name

            if (mDataListener != null) {
                mDataListener.onDataAvailable(suggestedTopics, keyValueList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieve suggested topics and alert topics data from url
     * @param url to retrieve data from
     */
    public void getMyAlertsSuggestedData(String url) {

        // An invalid URL makes no request, so the listener is never called.
        if (AbcNewsUtil.isValidUrl(url)) {

            try {
                OkHttpRequestManager.enqueueRequest(url, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure is only logged; the listener is not notified.
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // A non-success status closes the body and throws before any parsing, so
                        // the listener is not notified.
                        if (!response.isSuccessful()) {
                            response.close();
                            throw new IOException("MyAlertsSuggestionsDataHelper - OkHttp Response, Unexpected Code " + response);
                        }

                        try {

                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // Parsing and the listener callback both run inside this response
                            // callback, before it returns.
                            parseMyAlertsSuggestedData(jsonObject);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
