package com.abc.abcnews.ui.myAlerts;

import android.util.Pair;

import com.abc.abcnews.model.SuggestedTopic;

import java.util.List;

/**
 * Listener which communicates when suggested tags data is ready.
 */
public interface MyAlertsSuggestedDataListener {

    /**
     * Callback when suggested topics and alert topics data is available
     */
    void onDataAvailable(List<SuggestedTopic> suggestedTopics, List<Pair<String, String>> alertsTagList);
}
