package com.abc.abcnews.comscore;

import android.util.Log;

import com.torlator.ui.video.BRIntegratedVideoView;
import com.comscore.streaming.ContentType;
import com.comscore.streaming.StreamingTag;

import java.util.HashMap;

/**
 * One shared instance drives a single static StreamingTag. clear() drops that tag, so the next
 * play call builds a fresh one.
 */
public class AbcStreamingTagManager {
    private static AbcStreamingTagManager sAbcStreamingTagManager;

    private static StreamingTag sStreamingTag;
    private static final String TAG = AbcStreamingTagManager.class.getCanonicalName();

    private boolean mHasTriggeredAdvertisement = false;
    private long mVidGuid = 0;
    // Saving this so we can cancel the runnable in BRIntegratedVideoView if we change vid IDs unexpectedly
    // without stopping the previous vid.
    private BRIntegratedVideoView mVidView;

    private HashMap<String, String> generateComscoreTagStackingParametersMap(String comScoreId){
        if (comScoreId == null){
            // Ad reports pass null, so their labels carry "0" as the content id instead of a video
            // id.
            comScoreId = "0";
        }

        HashMap<String, String> labels = new HashMap<>();
        labels.put("ns_st_ci", comScoreId);
        labels.put("c2", "3005004");
        labels.put("c3", "abcnewsapp");
        labels.put("c4", "*null");
        labels.put("c6", "*null");
        labels.put("ca2", "7241469");
        labels.put("ca3", "abcnewsapp");
        labels.put("ca4", "*null");
        labels.put("ca6", "*null");

        return labels;
    }

    /**
     * Created lazily on first call and kept for the life of the process.
     */
    public static AbcStreamingTagManager getInstance() {
        if (sAbcStreamingTagManager == null) {
            sAbcStreamingTagManager = new AbcStreamingTagManager();
        }

        return sAbcStreamingTagManager;
    }

    private void initStreamingTag() {
        if (sStreamingTag == null) {
            sStreamingTag = new StreamingTag();
            // A fresh tag starts with no ad reported, so the next ad lets playContentForId hand
            // the duration to the view again.
            mHasTriggeredAdvertisement = false;
        }
    }

    public void clear() {
        Log.i(TAG, "START - Clearing on: " + sStreamingTag);
        mVidGuid = 0;
        if (mVidView != null){
            // Indicate we should stop the duration thread for the old BRIntegrated view.
            mVidView.mShouldStopAdDurationRunnable = true;
        }
        mVidView = null;
        sStreamingTag = null;
        Log.i(TAG, "END - Clearing on: " + sStreamingTag);
    }

    public void pause() {
        if (sStreamingTag != null) {
            Log.i(TAG, "START - Calling stop (pause) on: " + sStreamingTag);
            sStreamingTag.stop();
            Log.i(TAG, "END - Calling stop (pause) on: " + sStreamingTag);
        }
    }

    public void playAdvertisement() {
        initStreamingTag();
        Log.i(TAG, "START - Calling playAdvertisement on: " + sStreamingTag);
        HashMap<String, String> labels = generateComscoreTagStackingParametersMap(null);
        sStreamingTag.playVideoAdvertisement(labels);

        mHasTriggeredAdvertisement = true;
        Log.i(TAG, "END - Calling playAdvertisement on: " + sStreamingTag);
    }

    /**
     * If the ad duration is known and the player's current position is still within the pre-roll ad,
     * reports an advertisement; otherwise reports video content for the given ID.
     *
     * @param videoId The ID for the video being played.
     * @param adDuration The ad duration in seconds, or 0 if not known yet.
     * @param integratedVideoView The BRIntegratedVideoView this object is operating on.
     */
    public void playContentForId(long videoId, int adDuration, BRIntegratedVideoView integratedVideoView){
        // Different video set, so we need to clear this previous one.
        if (mVidGuid != 0 && mVidGuid != videoId){
            if (mVidView != null && mVidView != integratedVideoView){
                mVidView.mShouldStopAdDurationRunnable = true;
            }

            // stop() runs pause() before clear(), so the old tag is stopped before it is dropped
            // and a new one is built below.
            stop();
        }

        initStreamingTag();

        mVidGuid = videoId;
        mVidView = integratedVideoView;

        Log.i(TAG, "Currently recorded adDuration is: " + adDuration);
        Log.i(TAG, "If adDuration is 0, it may not have finished loading the data for it yet.");

        if (adDuration > 0){
            // adDuration is in seconds and the position in milliseconds. For example, a 15 s ad
            // gives 15000, so a position of 12000 ms is still reported as ad.
            if (adDuration * 1000 > integratedVideoView.getVideoPlayer().getCurrentPosition()){
                // Read this before playAdvertisement() sets the flag to true. Only the first ad
                // report on a tag passes the duration to the view.
                boolean hadAd = mHasTriggeredAdvertisement;
                playAdvertisement();
                if (!hadAd){
                    integratedVideoView.setAdDuration(adDuration);
                }
            }
            else{
                playVideoContentForId(videoId, false);
            }
        }
        else{
            playVideoContentForId(videoId, false);
        }
    }

    public void playVideoContentForId(long videoId, boolean shouldLog) {
        // A guid of 0 means no video is tracked. Only a change to a different id ends the previous
        // tag.
        if (mVidGuid != 0 && mVidGuid != videoId) {
            stop();
        }

        initStreamingTag();

        mVidGuid = videoId;
        HashMap<String, String> labels = generateComscoreTagStackingParametersMap(String.valueOf(videoId));

        Log.i(TAG, "START - Calling playContentPart on: " + sStreamingTag + " with bundle: " + labels);

        sStreamingTag.playVideoContentPart(labels, ContentType.ShortFormOnDemand);

        Log.i(TAG, "END - Calling playContentPart on: " + sStreamingTag + " with bundle: " + labels);
    }

    /**
     * The tag must be stopped before clear() nulls it, or the stop call would be skipped.
     */
    public void stop() {
        pause();
        clear();
    }
}
