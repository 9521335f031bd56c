// Stand-in for the Outbrain Android SDK (not served): recommendations come from Outbrain's servers,
// which can't be had here, so every fetch fails (on the main thread) and no recommendation is shown.
package com.outbrain.OBSDK;

import android.os.Handler;
import android.os.Looper;

import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;
import com.outbrain.OBSDK.Viewability.OBTextView;

import java.io.IOException;

public class Outbrain {

    public static void fetchRecommendations(final OBRequest request, final RecommendationsListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onOutbrainRecommendationsFailure(new IOException(
                        "no Outbrain server for widget " + request.getWidgetId() + " on " + request.getUrl()));
            }
        });
    }

    /**
     * The page a recommendation leads to.
     */
    public static String getUrl(OBRecommendation recommendation) {
        return recommendation.getUrl();
    }

    /**
     * Ties the "powered by" label to the widget shown on the page, for viewability reports.
     */
    public static void registerOBTextView(OBTextView textView, String widgetId, String url) {
        if (textView != null) {
            textView.setWidget(widgetId, url);
        }
    }
}
