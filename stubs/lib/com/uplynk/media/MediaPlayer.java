// Stand-in for the Uplynk player SDK (not served): a player that decodes and draws nothing. On
// prepareAsync it reads the HLS playlists of the data source (variant chosen under the maximum
// bitrate, its resolution, whether captions are offered, the duration as the sum of the segment
// lengths, no end tag meaning live) and the Uplynk segment tags with their assets' information,
// then keeps the playback state: the position advances with the clock while playing, Uplynk
// metadata is reported as the position enters each tagged segment, and completion fires at the end.
// Listeners are called on the looper of the thread that created the player. Load failures go to the
// error listener with the codes the Uplynk player uses (400 not a playlist, 510 not found, 520 not
// authorized, 410 bad request, 100 server error, 500 no connection, -110 timeout, 600 malformed
// playlist). ID3 tags, buffering and info events come from decoding, so they never fire here.
package com.uplynk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Display, caption container, caption style, caption switch and volume are only stored here and
 * change nothing, since this player draws no video or captions; the Uplynk player applies them to
 * what it renders.
 */
public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnID3MetadataListener {
        boolean onID3Metadata(MediaPlayer mp, ID3Metadata metadata);
    }

    public interface OnUplynkMetadataListener {
        boolean onUplynkMetadata(MediaPlayer mp, UplynkMetadata metadata);
    }

    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    public static final int MEDIA_ERROR_UNSUPPORTED_FORMAT = 400;
    public static final int MEDIA_ERROR_BAD_REQUEST = 410;
    public static final int MEDIA_ERROR_CONNECT = 500;
    public static final int MEDIA_ERROR_NOT_FOUND = 510;
    public static final int MEDIA_ERROR_NOT_AUTHORIZED = 520;
    public static final int MEDIA_ERROR_MALFORMED = 600;
    public static final int MEDIA_ERROR_TIMEOUT = -110;

    private static final int TIMEOUT_MILLIS = 15000;
    private static final long SEGMENT_CHECK_MILLIS = 250;
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, END }

    /** A variant stream of a master playlist. */
    private static final class Variant {
        final int bandwidth;
        final int width;
        final int height;
        final String uri;

        Variant(int bandwidth, int width, int height, String uri) {
            this.bandwidth = bandwidth;
            this.width = width;
            this.height = height;
            this.uri = uri;
        }
    }

    private static final class LoadException extends Exception {
        final int what;

        LoadException(int what, String message) {
            super(message);
            this.what = what;
        }
    }

    private final Handler handler;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnID3MetadataListener onID3MetadataListener;
    private OnUplynkMetadataListener onUplynkMetadataListener;

    private State state = State.IDLE;
    /** Bumped by reset and release so that a load still running is dropped when it ends. */
    private int generation;
    private String dataSource;
    private int maxBitrateKbps;
    private List<Variant> variants = new ArrayList<>();
    private int playbackBitrate;
    private int videoWidth;
    private int videoHeight;
    private boolean captionsOffered;
    private boolean captionsEnabled;
    /** Milliseconds; -1 for a live stream. */
    private int duration = -1;
    /** Position at the last start, pause or seek, in milliseconds. */
    private int basePosition;
    /** Clock (elapsedRealtime) at the last start or seek while playing. */
    private long playingSince;
    private final Runnable completion = this::complete;
    private List<Segment> segments = new ArrayList<>();
    private Segment currentSegment;
    private final Runnable segmentCheck = this::reportSegment;

    private SurfaceHolder display;
    private RelativeLayout captionLayoutContainer;
    private CaptionStyle captionStyle;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private boolean screenOnWhilePlaying;

    public MediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    // ------------------------------------------------------------------ listeners

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnID3MetadataListener(OnID3MetadataListener listener) {
        onID3MetadataListener = listener;
    }

    public void setOnUplynkMetadataListener(OnUplynkMetadataListener listener) {
        onUplynkMetadataListener = listener;
    }

    // ------------------------------------------------------------------ source and preparation

    public synchronized void setDataSource(String path) {
        if (path == null) {
            throw new IllegalArgumentException("The data source is null");
        }
        dataSource = path;
        state = State.INITIALIZED;
    }

    /** Loads the playlists on a background thread; prepared or error follows on the player's looper. */
    public synchronized void prepareAsync() {
        if (dataSource == null || state == State.END) {
            throw new IllegalStateException("prepareAsync without a data source");
        }
        state = State.PREPARING;
        final int loadGeneration = generation;
        final String source = dataSource;
        final int maxKbps = maxBitrateKbps;
        Thread loader = new Thread(() -> {
            try {
                Loaded loaded = load(source, maxKbps);
                handler.post(() -> prepared(loadGeneration, loaded));
            } catch (LoadException e) {
                handler.post(() -> failed(loadGeneration, e.what));
            }
        }, "UplynkPlayerLoader");
        loader.setDaemon(true);
        loader.start();
    }

    /** What preparation found out about the stream. */
    private static final class Loaded {
        List<Variant> variants;
        boolean captions;
        int duration;
        List<Segment> segments;
    }

    /** A run of the stream from one Uplynk segment tag: asset, slice and the asset's information. */
    private static final class Segment {
        final long start;
        final String asset;
        final int slice;
        final UplynkAssetInfo assetInfo;

        Segment(long start, String asset, int slice, UplynkAssetInfo assetInfo) {
            this.start = start;
            this.asset = asset;
            this.slice = slice;
            this.assetInfo = assetInfo;
        }
    }

    /**
     * Reads the master playlist (if any), the media playlist of the chosen variant, and the asset
     * information of each asset named by its segment tags (#UPLYNK-SEGMENT:asset,slice,type).
     */
    private static Loaded load(String source, int maxKbps) throws LoadException {
        Loaded loaded = new Loaded();
        String master = fetch(source);
        loaded.variants = parseVariants(source, master);
        loaded.captions = master.contains("TYPE=CLOSED-CAPTIONS") || master.contains("TYPE=SUBTITLES");
        Variant variant = chooseVariant(loaded.variants, maxKbps);
        String mediaUrl = variant != null ? variant.uri : source;
        String media = variant != null ? fetch(mediaUrl) : master;

        double seconds = 0;
        int segmentCount = 0;
        String[] tag = null;
        loaded.segments = new ArrayList<>();
        java.util.Map<String, UplynkAssetInfo> assetInfos = new java.util.HashMap<>();
        for (String line : media.split("\\r?\\n")) {
            if (line.startsWith("#UPLYNK-SEGMENT:")) {
                tag = line.substring("#UPLYNK-SEGMENT:".length()).split(",");
            } else if (line.startsWith("#EXTINF:")) {
                if (tag != null && tag.length >= 2) {
                    String asset = tag[0].trim();
                    int slice;
                    try {
                        slice = Integer.parseInt(tag[1].trim(), 16);
                    } catch (NumberFormatException e) {
                        throw new LoadException(MEDIA_ERROR_MALFORMED, "Bad segment tag " + String.join(",", tag));
                    }
                    if (!assetInfos.containsKey(asset)) {
                        assetInfos.put(asset, fetchAssetInfo(mediaUrl, asset));
                    }
                    loaded.segments.add(new Segment(Math.round(seconds * 1000), asset, slice, assetInfos.get(asset)));
                    tag = null;
                }
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                try {
                    seconds += Double.parseDouble((comma >= 0 ? value.substring(0, comma) : value).trim());
                } catch (NumberFormatException e) {
                    throw new LoadException(MEDIA_ERROR_MALFORMED, "Bad segment length " + line);
                }
                segmentCount++;
            }
        }
        if (segmentCount == 0) {
            throw new LoadException(MEDIA_ERROR_MALFORMED, "No segments in " + mediaUrl);
        }
        loaded.duration = media.contains("#EXT-X-ENDLIST") ? (int) Math.round(seconds * 1000) : -1;
        return loaded;
    }

    /**
     * The asset information from the Uplynk CDN (<root>/player/assetinfo/<asset>.json, the root
     * being the part of the playlist URL before /ext/); null when it cannot be had.
     */
    private static UplynkAssetInfo fetchAssetInfo(String playlistUrl, String asset) {
        int ext = playlistUrl.indexOf("/ext/");
        if (ext < 0) {
            return null;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(
                    fetchText(playlistUrl.substring(0, ext) + "/player/assetinfo/" + asset + ".json"));
            return new UplynkAssetInfo(json.optString("asset", asset), json.optInt("is_ad", 0) == 1,
                    json.optDouble("slice_dur", 0.0), json.isNull("thumb_prefix") ? null : json.optString("thumb_prefix", null),
                    json.optInt("movie_rating", -1), json.optInt("tv_rating", -1), json.optInt("rating_flags", -1));
        } catch (LoadException | org.json.JSONException e) {
            return null;
        }
    }

    private void prepared(int loadGeneration, Loaded loaded) {
        OnPreparedListener listener;
        int width;
        int height;
        synchronized (this) {
            if (loadGeneration != generation || state != State.PREPARING) {
                return;
            }
            variants = loaded.variants;
            captionsOffered = loaded.captions;
            chooseVariant();
            segments = loaded.segments;
            currentSegment = null;
            duration = loaded.duration;
            basePosition = Math.max(0, duration < 0 ? basePosition : Math.min(basePosition, duration));
            state = State.PREPARED;
            listener = onPreparedListener;
            width = videoWidth;
            height = videoHeight;
        }
        if (width > 0 && height > 0 && onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
        }
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    private void failed(int loadGeneration, int what) {
        synchronized (this) {
            if (loadGeneration != generation || state != State.PREPARING) {
                return;
            }
            state = State.INITIALIZED;
        }
        postError(what);
    }

    private void postError(int what) {
        handler.post(() -> {
            OnErrorListener listener = onErrorListener;
            if (listener != null) {
                listener.onError(this, what, 0);
            }
        });
    }

    // ------------------------------------------------------------------ playback

    public synchronized void start() {
        if (state == State.COMPLETED) {
            basePosition = 0;
        } else if (state != State.PREPARED && state != State.PAUSED && state != State.STARTED) {
            throw new IllegalStateException("start in state " + state);
        }
        if (state != State.STARTED) {
            playingSince = SystemClock.elapsedRealtime();
            state = State.STARTED;
        }
        scheduleCompletion();
        handler.removeCallbacks(segmentCheck);
        handler.post(segmentCheck);
    }

    public synchronized void pause() {
        if (state == State.STARTED) {
            basePosition = position();
            state = State.PAUSED;
            handler.removeCallbacks(completion);
            handler.removeCallbacks(segmentCheck);
        }
    }

    public synchronized void stop() {
        handler.removeCallbacks(completion);
        handler.removeCallbacks(segmentCheck);
        basePosition = 0;
        if (state != State.IDLE && state != State.END) {
            state = State.STOPPED;
        }
    }

    /** Moves the position (kept within the stream); seek complete follows on the player's looper. */
    public synchronized void seekTo(int millis) {
        int target = Math.max(0, duration >= 0 ? Math.min(millis, duration) : millis);
        basePosition = target;
        playingSince = SystemClock.elapsedRealtime();
        if (state == State.COMPLETED && target < duration) {
            state = State.PAUSED;
        }
        scheduleCompletion();
        handler.removeCallbacks(segmentCheck);
        handler.post(segmentCheck);
        handler.post(() -> {
            OnSeekCompleteListener listener = onSeekCompleteListener;
            if (listener != null) {
                listener.onSeekComplete(this);
            }
        });
    }

    public synchronized void reset() {
        generation++;
        handler.removeCallbacks(completion);
        handler.removeCallbacks(segmentCheck);
        segments = new ArrayList<>();
        currentSegment = null;
        state = State.IDLE;
        dataSource = null;
        variants = new ArrayList<>();
        playbackBitrate = 0;
        videoWidth = 0;
        videoHeight = 0;
        captionsOffered = false;
        duration = -1;
        basePosition = 0;
    }

    public synchronized void release() {
        reset();
        state = State.END;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onBufferingUpdateListener = null;
        onID3MetadataListener = null;
        onUplynkMetadataListener = null;
        display = null;
        captionLayoutContainer = null;
    }

    public synchronized boolean isPlaying() {
        return state == State.STARTED;
    }

    public synchronized int getCurrentPosition() {
        return position();
    }

    /** Milliseconds; -1 before preparation and for live streams. */
    public synchronized int getDuration() {
        return duration;
    }

    /** Bandwidth of the variant played, in bits per second; 0 when the playlist has no variants. */
    public synchronized int getPlaybackBitrate() {
        return playbackBitrate;
    }

    public synchronized void setMaxBitrate(int maxKbps) {
        maxBitrateKbps = maxKbps;
        chooseVariant();
    }

    public synchronized int getVideoWidth() {
        return videoWidth;
    }

    public synchronized int getVideoHeight() {
        return videoHeight;
    }

    public synchronized boolean hasCaptions() {
        return captionsOffered;
    }

    public synchronized void setCaptionsEnabled(boolean enabled) {
        captionsEnabled = enabled;
    }

    public synchronized void setCaptionLayoutContainer(RelativeLayout container) {
        captionLayoutContainer = container;
    }

    public void setCaptionPreviewText(int row, int column, String text) {
        // Preview text is drawn by the caption renderer, which decodes nothing here.
    }

    public synchronized void setCaptionStyle(CaptionStyle style) {
        captionStyle = style;
    }

    public synchronized void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public synchronized void setScreenOnWhilePlaying(boolean screenOn) {
        screenOnWhilePlaying = screenOn;
    }

    public synchronized void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    // ------------------------------------------------------------------ internals

    private int position() {
        if (state != State.STARTED) {
            return basePosition;
        }
        long position = basePosition + (SystemClock.elapsedRealtime() - playingSince);
        if (duration >= 0 && position > duration) {
            position = duration;
        }
        return (int) position;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (state == State.STARTED && duration >= 0) {
            handler.postDelayed(completion, Math.max(0, duration - position()));
        }
    }

    private void complete() {
        OnCompletionListener listener;
        synchronized (this) {
            if (state != State.STARTED) {
                return;
            }
            if (position() < duration) {
                scheduleCompletion();
                return;
            }
            basePosition = duration;
            state = State.COMPLETED;
            listener = onCompletionListener;
        }
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    /** Applies the variant chosen under the maximum bitrate to size and bitrate. */
    private void chooseVariant() {
        Variant chosen = chooseVariant(variants, maxBitrateKbps);
        if (chosen != null) {
            playbackBitrate = chosen.bandwidth;
            videoWidth = chosen.width;
            videoHeight = chosen.height;
        }
    }

    /** The highest variant within the maximum bitrate (kbps, 0 for none), else the lowest one. */
    private static Variant chooseVariant(List<Variant> variants, int maxKbps) {
        Variant chosen = null;
        for (Variant variant : variants) {
            boolean fits = maxKbps <= 0 || variant.bandwidth / 1024 <= maxKbps;
            if (fits && (chosen == null || variant.bandwidth > chosen.bandwidth)) {
                chosen = variant;
            }
        }
        if (chosen == null) {
            for (Variant variant : variants) {
                if (chosen == null || variant.bandwidth < chosen.bandwidth) {
                    chosen = variant;
                }
            }
        }
        return chosen;
    }

    /** Reports the segment at the position when it is another one than last reported; repeats while playing. */
    private void reportSegment() {
        Segment entered = null;
        OnUplynkMetadataListener listener;
        synchronized (this) {
            int position = position();
            Segment segment = null;
            for (Segment candidate : segments) {
                if (candidate.start <= position) {
                    segment = candidate;
                } else {
                    break;
                }
            }
            if (segment != null && segment != currentSegment) {
                currentSegment = segment;
                entered = segment;
            }
            listener = onUplynkMetadataListener;
            if (state == State.STARTED) {
                handler.postDelayed(segmentCheck, SEGMENT_CHECK_MILLIS);
            }
        }
        if (entered != null && listener != null) {
            listener.onUplynkMetadata(this, new UplynkMetadata(entered.asset, null, entered.slice, entered.assetInfo));
        }
    }

    /** The variants of a master playlist; empty for a media playlist. */
    private static List<Variant> parseVariants(String source, String playlist) throws LoadException {
        List<Variant> variants = new ArrayList<>();
        String[] lines = playlist.split("\\r?\\n");
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].startsWith("#EXT-X-STREAM-INF:")) {
                continue;
            }
            int bandwidth = 0;
            int width = 0;
            int height = 0;
            Matcher matcher = ATTRIBUTE.matcher(lines[i].substring("#EXT-X-STREAM-INF:".length()));
            while (matcher.find()) {
                String value = matcher.group(2);
                try {
                    if (matcher.group(1).equals("BANDWIDTH")) {
                        bandwidth = Integer.parseInt(value.trim());
                    } else if (matcher.group(1).equals("RESOLUTION")) {
                        String[] size = value.split("x");
                        width = Integer.parseInt(size[0].trim());
                        height = Integer.parseInt(size[1].trim());
                    }
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    throw new LoadException(MEDIA_ERROR_MALFORMED, "Bad stream attribute " + matcher.group(0));
                }
            }
            String uri = null;
            while (uri == null && ++i < lines.length) {
                String line = lines[i].trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    uri = line;
                }
            }
            if (uri == null) {
                throw new LoadException(MEDIA_ERROR_MALFORMED, "Stream without a URI");
            }
            variants.add(new Variant(bandwidth, width, height, resolve(source, uri)));
        }
        return variants;
    }

    private static String resolve(String base, String uri) throws LoadException {
        try {
            return new URL(toUrl(base), uri).toString();
        } catch (IOException e) {
            throw new LoadException(MEDIA_ERROR_MALFORMED, "Bad URI " + uri);
        }
    }

    private static URL toUrl(String source) throws IOException {
        return source.contains("://") ? new URL(source) : new File(source).toURI().toURL();
    }

    /** Reads a playlist; anything that is not an HLS playlist is an unsupported format. */
    private static String fetch(String source) throws LoadException {
        String text = fetchText(source);
        if (!text.trim().startsWith("#EXTM3U")) {
            throw new LoadException(MEDIA_ERROR_UNSUPPORTED_FORMAT, "Not an HLS playlist: " + source);
        }
        return text;
    }

    private static String fetchText(String source) throws LoadException {
        try {
            URLConnection connection = toUrl(source).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE) {
                    throw new LoadException(MEDIA_ERROR_NOT_FOUND, "Not found: " + source);
                } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                    throw new LoadException(MEDIA_ERROR_NOT_AUTHORIZED, "Not authorized: " + source);
                } else if (code >= 500) {
                    throw new LoadException(MEDIA_ERROR_SERVER_DIED, "Server error " + code + ": " + source);
                } else if (code >= 400) {
                    throw new LoadException(MEDIA_ERROR_BAD_REQUEST, "Bad request " + code + ": " + source);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (FileNotFoundException e) {
            throw new LoadException(MEDIA_ERROR_NOT_FOUND, e.toString());
        } catch (SocketTimeoutException e) {
            throw new LoadException(MEDIA_ERROR_TIMEOUT, e.toString());
        } catch (IOException e) {
            throw new LoadException(MEDIA_ERROR_CONNECT, e.toString());
        }
    }
}
