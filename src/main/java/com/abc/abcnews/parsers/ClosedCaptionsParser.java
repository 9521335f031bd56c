/*
 * Fetches and parses closed captions for a video. getClosedCaptioning queues an HTTP request for
 * the video's caption URL through OkHttpRequestManager and hands it the caller's callback; when
 * the URL is missing or invalid, the callback gets onResponse(null, null) at once.
 * parseCCResponseInputStream turns a caption XML stream into VideoClosedCaptions by collecting
 * each "p" element's begin and dur attributes and its text, and it closes the stream before
 * returning.
 */
package com.abc.abcnews.parsers;

import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.ui.video.VideoItem;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.VideoItemUtil;
import com.torlator.ui.video.model.ClosedCaptionLine;
import com.torlator.ui.video.model.VideoClosedCaptions;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ClosedCaptionsParser {
    public static void getClosedCaptioning(VideoItem videoItem, VideoItemUtil.ClosedCaptioningResponseCallback closedCaptioningResponseCallback) throws IOException {
        // With a null callback no request is made and nothing is reported.
        if (closedCaptioningResponseCallback != null) {
            if (ClosedCaptionsParser.hasClosedCaptions(videoItem) && AbcNewsUtil.isValidUrl(videoItem.getCaptionUrl())) {
                try {
                    OkHttpRequestManager.enqueueRequest(videoItem.getCaptionUrl(), closedCaptioningResponseCallback);
                    return;
                }
                catch (Exception exception) {
                    // An exception while queuing is swallowed, and the callback is not called in
                    // that case.
                    return;
                }
            }
            closedCaptioningResponseCallback.onResponse(null, null);
        }
    }

    public static boolean hasClosedCaptions(VideoItem videoItem) {
        // False for a null item, a null URL or an empty URL.
        boolean hasCaptionUrl = videoItem != null && videoItem.getCaptionUrl() != null && videoItem.getCaptionUrl().length() != 0;
        return hasCaptionUrl;
    }

    /**
     * Returns null when no "p" start tag is seen. A pull-parser error is printed and the captions
     * gathered so far are returned; an IOException propagates after the stream is closed.
     */
    public static VideoClosedCaptions parseCCResponseInputStream(InputStream inputStream) throws XmlPullParserException, IOException {
        VideoClosedCaptions videoClosedCaptions = null;
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName gives the local name, so a namespaced "p" element still
            // matches.
            xmlPullParserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
            // A null encoding lets the parser detect it from the stream.
            xmlPullParser.setInput(inputStream, null);
            int eventType = xmlPullParser.getEventType();
            ClosedCaptionLine closedCaptionLine = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Null for text events, but it is used only in the START_TAG and END_TAG cases,
                // where it is set.
                String name = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if (name.equalsIgnoreCase("p")) {
                            if (videoClosedCaptions == null) {
                                videoClosedCaptions = new VideoClosedCaptions();
                            }
                            closedCaptionLine = new ClosedCaptionLine();
                            String begin = xmlPullParser.getAttributeValue(null, "begin");
                            String duration = xmlPullParser.getAttributeValue(null, "dur");
                            closedCaptionLine.setStartTime(begin);
                            closedCaptionLine.setDuration(duration);
                            // Reads only the text directly after the start tag; text that follows
                            // a nested element inside the same "p" is not captured.
                            if (xmlPullParser.next() == XmlPullParser.TEXT) {
                                closedCaptionLine.setCaptionText(xmlPullParser.getText());
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        // The null check skips a closing "p" with no open line; when
                        // closedCaptionLine is set, videoClosedCaptions has already been created.
                        if (name.equalsIgnoreCase("p") && closedCaptionLine != null) {
                            videoClosedCaptions.addCaptionLine(closedCaptionLine);
                            closedCaptionLine = null;
                        }
                        break;
                    }
                }
                eventType = xmlPullParser.next();
            }
        }
        catch (XmlPullParserException xmlPullParserException) {
            xmlPullParserException.printStackTrace();
        }
        finally {
            // Closes the stream on every path, including parser errors.
            inputStream.close();
        }
        return videoClosedCaptions;
    }
}
