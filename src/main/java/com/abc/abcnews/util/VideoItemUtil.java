package com.abc.abcnews.util;

import android.net.Uri;
import android.text.TextUtils;

import com.abc.abcnews.data.loader.AbcLoaderHelper;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.parsers.ClosedCaptionsParser;
import com.abc.abcnews.ui.video.VideoItem;
import com.torlator.tools.Log;
import com.torlator.ui.video.model.VideoClosedCaptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Works out which URLs play a video and hands them, with the video's closed captions, to a
 * {@link PlayVideoCallbackI}. The list is ordered by preference: the ad-supported ("unicorn")
 * stream first, then the plain stream and the MP4 file as fallbacks for a player error.
 */
public class VideoItemUtil {
    private static final String TAG = "VideoItemUtil";
    private static final String CSID_PARAM = "csid";

    /**
     * Receives the playable URLs of a video (best first) and its closed captions (null when it has
     * none). It may be called off the UI thread.
     */
    public interface PlayVideoCallbackI {
        void playVideo(List<String> urls, VideoClosedCaptions closedCaptions);
    }

    /**
     * Takes the caption download of a video and then hands the URLs and the parsed captions to the
     * PlayVideoCallbackI. Without captions (a null response, a failed download or an unreadable
     * file) the URLs go on with null captions.
     */
    public static class ClosedCaptioningResponseCallback implements Callback {
        private final List<String> mUrls;
        private final PlayVideoCallbackI mPlayCallback;

        ClosedCaptioningResponseCallback(List<String> urls, PlayVideoCallbackI playCallback) {
            mUrls = urls;
            mPlayCallback = playCallback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Log.w(TAG, "Closed captions not loaded: " + e);
            mPlayCallback.playVideo(mUrls, null);
        }

        @Override
        public void onResponse(Call call, Response response) {
            VideoClosedCaptions captions = null;
            if (response != null) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        captions = ClosedCaptionsParser.parseCCResponseInputStream(response.body().byteStream());
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Closed captions not readable: " + e);
                } finally {
                    response.close();
                }
            }
            mPlayCallback.playVideo(mUrls, captions);
        }
    }

    /**
     * Starts working out the URLs of the video. A video with an ad request (its unicorn UX URL, an
     * ad XML) first has that fetched for the session's one-time stream URL and the ad length; the
     * callback follows once that is done.
     *
     * @param csid           the ad site section of the screen, added to the ad requests
     * @param forChromecast  true when the URLs are for a cast device rather than this player
     */
    public static void initUrlPlaylist(String csid, VideoItem videoItem, boolean forChromecast,
            PlayVideoCallbackI playCallback) throws IOException {
        String adRequestUrl = withCsid(videoItem.getUnicornUxUrl(), csid);
        if (adRequestUrl != null && TextUtils.isEmpty(videoItem.getProcessedUnicornUrlValue())) {
            new AbcLoaderHelper.GetVideoRenditionAdDurationAsyncTask(csid, videoItem, forChromecast, playCallback)
                    .execute(new URL(adRequestUrl));
        } else {
            processUrlCallback(csid, videoItem, forChromecast, playCallback);
        }
    }

    /**
     * Builds the URL list of the video and hands it on once its closed captions are loaded.
     */
    public static void processUrlCallback(String csid, VideoItem videoItem, boolean forChromecast,
            PlayVideoCallbackI playCallback) throws IOException {
        List<String> urls = getUrlPlaylistHelper(csid, videoItem, forChromecast);
        ClosedCaptionsParser.getClosedCaptioning(videoItem,
                new ClosedCaptioningResponseCallback(urls, playCallback));
    }

    /**
     * The playable URLs of the video, best first, without empty entries or repeats: the
     * ad-supported stream (for this player the session's one-time URL when one was fetched; a cast
     * device gets the unicorn stream itself), then the stream URL, then the MP4 file.
     */
    public static List<String> getUrlPlaylistHelper(String csid, VideoItem videoItem, boolean forChromecast) {
        List<String> urls = new ArrayList<>();
        if (videoItem == null) {
            return urls;
        }
        String adSupported = forChromecast || TextUtils.isEmpty(videoItem.getProcessedUnicornUrlValue())
                ? withCsid(videoItem.getUnicornUrl(), csid)
                : videoItem.getProcessedUnicornUrlValue();
        addUrl(urls, adSupported);
        addUrl(urls, videoItem.getUrl());
        addUrl(urls, videoItem.getMp4Url());
        return urls;
    }

    /**
     * The UMX beacon substitute of the video (the analytics hit a cast device sends in place of
     * the ad server's beacon), read from the video's analytics JSON; null when it has none.
     */
    public static String getUmxBeaconSubstitue(VideoItem videoItem) {
        String analytics = videoItem.getVideoRenditionAnalytics();
        if (TextUtils.isEmpty(analytics)) {
            return null;
        }
        try {
            String substitute = new JSONObject(analytics).optString(VideoRendition.JSON_UMXBEACON_SUBST_KEY, null);
            return isUsable(substitute) ? substitute : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static void addUrl(List<String> urls, String url) {
        if (isUsable(url) && !urls.contains(url)) {
            urls.add(url);
        }
    }

    /** Feeds write a missing URL as an empty string or as "null". */
    private static boolean isUsable(String value) {
        return !TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value);
    }

    /** The URL with its csid query parameter set to csid (left as it is without a usable csid). */
    private static String withCsid(String url, String csid) {
        if (!isUsable(url)) {
            return null;
        }
        if (!isUsable(csid)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!CSID_PARAM.equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.appendQueryParameter(CSID_PARAM, csid).build().toString();
    }
}
