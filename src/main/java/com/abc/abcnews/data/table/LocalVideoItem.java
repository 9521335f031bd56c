/*
 * Turns an RSS-style XML feed of videos into LocalVideoItem objects and exposes each one through
 * the VideoItem interface. parseFromXml runs a namespace-aware SAX parse with
 * LocalVideoItemXmlHandler. That handler tracks which element it is inside with boolean flags:
 * startElement sets them, endElement clears them, and characters fills the current item based on
 * them. Only elements inside an item are read, and each finished item is kept only if it has a
 * media content URL. The VideoItem getters then read the public fields, and many of them return
 * fixed null, zero or empty values for this item type.
 */
package com.abc.abcnews.data.table;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.abc.abcnews.ui.video.VideoItem;
import com.abc.abcnews.util.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class LocalVideoItem extends DefaultHandler implements Serializable, VideoItem {

    private static final long serialVersionUID = 5880674601534332731L;
    /**
     * Pattern used by getVideoRenditionPubDate to read pubDate. Day and month names are parsed as
     * English because the formatter is built with Locale.US.
     */
    private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";

    /**
     * These text fields start as empty strings because characters appends to them with +=.
     * Starting from null would produce a leading "null" in the text.
     */
    public String title = "";
    public String link = "";
    public String description = "";
    public String pubDate = "";
    public String guid = "";

    public int adDuration;

    /**
     * The media fields start as null. If mediaContentUrl is still null when the item ends, the
     * handler drops that item. Attribute values are stored as raw strings without parsing.
     */
    public String mediaContentUrl;
    public String mediaContentWidth;
    public String mediaContentHeight;
    public String mediaContentType;
    public String mediaContentDuration;
    public String mediaThumbnailUrl;
    public String mediaThumbnailWidth;
    public String mediaThumbnailHeight;
    public String captionUrl;

    private static final String TAG = LocalVideoItem.class.getCanonicalName();

    /**
     * A null or empty string returns an empty list without parsing. Otherwise the result is the
     * handler's list. Malformed XML surfaces as a SAXException thrown from parse.
     */
    public static ArrayList<LocalVideoItem> parseFromXml(String xmlString) throws ParserConfigurationException, SAXException, IOException {
        if(TextUtils.isEmpty(xmlString)) {
            Log.e(TAG, "XML passed was null");
            return new ArrayList<>();
        } else {
            LocalVideoItemXmlHandler handler = new LocalVideoItemXmlHandler();
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser pass the local part of each name. A prefixed
            // element such as media:content therefore arrives as "content" and matches the
            // handler's constants.
            saxParserFactory.setNamespaceAware(true);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // external entities are never resolved
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(handler);
            // The handler keeps DefaultHandler's error callbacks, which ignore recoverable errors
            // and throw on fatal ones, so only fatal errors stop the parse.
            xmlReader.setErrorHandler(handler);
            InputSource inputSource = new InputSource(new StringReader(xmlString));
            xmlReader.parse(inputSource);
            return handler.items;
        }
    }

    /**
     * SAX callback object that holds the parse state for one document: the current item, the
     * finished list, and one flag per element being read. parseFromXml creates a new one per call
     * because items is never cleared.
     */
    static class LocalVideoItemXmlHandler extends DefaultHandler {

        private boolean handlingTitle = false;
        private boolean handlingLink = false;
        private boolean handlingDescription = false;
        private boolean handlingPubDate = false;
        private boolean handlingCopyright;

        /**
         * True between the start and end of an item element. Every other branch in the callbacks
         * requires it, so title, link and similar elements at channel level are ignored.
         */
        private boolean handlingItem = false;
        private boolean handlingItemTitle = false;
        private boolean handlingItemLink = false;
        private boolean handlingItemDescription = false;
        private boolean handlingItemPubDate = false;
        private boolean handlingItemGuid = false;
        private boolean handlingItemMediaContent = false;
        private boolean handlingItemMediaThumbnail = false;

        /**
         * The item being filled, replaced with a new object at each item start.
         */
        LocalVideoItem item;
        ArrayList<LocalVideoItem> items;

        private final static String NODE_PAGE_TITLE = "title";
        private final static String NODE_PAGE_LINK = "link";
        private final static String NODE_PAGE_DESCRIPTION = "description";
        private final static String NODE_PAGE_LANGUAGE = "language";
        private final static String NODE_PAGE_COPYRIGHT = "copyright";
        private final static String NODE_PAGE_PUBDATE = "pubDate";

        private final static String NODE_ITEM = "item";
        private final static String NODE_ITEM_TITLE = "title";
        private final static String NODE_ITEM_LINK = "link";
        private final static String NODE_ITEM_DESCRIPTION = "description";
        private final static String NODE_ITEM_PUDATE = "pubDate";
        private final static String NODE_ITEM_GUID = "guid";
        /**
         * Matched against the local name, so these also match the prefixed media:content and
         * media:thumbnail elements.
         */
        private final static String NODE_ITEM_MEDIA_CONTENT = "content";
        private final static String NODE_ITEM_MEDIA_THUMBNAIL = "thumbnail";

        private final static String NODE_ITEM_MEDIA_CONTENT_DURATION = "duration";
        private final static String NODE_ITEM_MEDIA_CONTENT_URL = "url";
        private final static String NODE_ITEM_MEDIA_CONTENT_TYPE = "type";
        private final static String NODE_ITEM_MEDIA_CONTENT_WIDTH = "width";
        private final static String NODE_ITEM_MEDIA_CONTENT_HEIGHT = "height";
        private final static String NODE_ITEM_MEDIA_CONTENT_CAPTION_URL = "caption";

        private final static String NODE_ITEM_MEDIA_THUMBNAIL_URL = "url";
        private final static String NODE_ITEM_MEDIA_THUMBNAIL_WIDTH = "width";
        private final static String NODE_ITEM_MEDIA_THUMBNAIL_HEIGHT = "height";

        /**
         * Rejects a chunk that is null, empty, or exactly one space or one newline, so a
         * whitespace chunk before the real text is not counted. A chunk of two spaces still
         * passes. Example: chunks "\n" then "Breaking" leave the title as "Breaking".
         */
        private boolean validTitle(String title) {
            return title != null && !title.isEmpty() && !title.equals(" ") && !title.equals("\n");
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // The parser may split one text node across several calls, so the text fields append
            // each chunk. The title takes text only from the first title element and is decoded
            // once that element ends.
            String value = String.valueOf(ch, start, length);

            if(!TextUtils.isEmpty(value)){
                if (handlingItemTitle && handlingItem && validTitle(value)) {
                    item.title += value;
                }else if (handlingItemLink && handlingItem)
                    item.link += value;
                else if (handlingItemDescription && handlingItem)
                    item.description += value;
                else if (handlingItemPubDate && handlingItem)
                    item.pubDate += value;
                else if (handlingItemGuid && handlingItem) {
                    item.guid += value;
                }
                else if (handlingItemMediaContent && handlingItem) {
                    // Media text replaces the field rather than appending to it. This branch is
                    // reached only when the element had no url attribute, so the element body
                    // supplies the URL.
                    item.mediaContentUrl = value;
                }
                else if (handlingItemMediaThumbnail && handlingItem) {
                    item.mediaThumbnailUrl = value;
                }
            }

        }

        @Override
        public void endElement(String uri, String localName, String name) throws SAXException {
            if (NODE_ITEM.equals(localName)) {
                handlingItem = false;
                // The list is created only here, when the first item ends. A document with no item
                // elements therefore makes parseFromXml return null rather than an empty list.
                if(items == null) {
                    items = new ArrayList<>();
                }
                // An item is not added if it had no content element, or if its content element had
                // neither a url attribute nor body text.
                if (item.mediaContentUrl != null) {
                    // remove items with no urls
                    items.add(item);
                }
                // An empty title is only logged; the item has already been added above if it had a
                // URL.
                if(TextUtils.isEmpty(item.title)) {
                    Log.e(TAG, "error");
                }
            }
            else if (NODE_ITEM_TITLE.equals(localName) && handlingItem) {
                // Decoding runs only for the title element that was accepted at its start. It
                // happens once, and a later title element leaves the stored text untouched.
                if (handlingItemTitle) {
                    item.title = StringUtils.decodeHtml(item.title);
                }
                handlingItemTitle = false;
            }
            else if (NODE_ITEM_LINK.equals(localName) && handlingItem) {
                handlingItemLink = false; }
            else if (NODE_ITEM_DESCRIPTION .equals(localName) && handlingItem) {
                handlingItemDescription = false;
            }
            else if (NODE_ITEM_PUDATE.equals(localName) && handlingItem) {
                handlingItemPubDate = false;
            }
            else if (NODE_ITEM_GUID.equals(localName) && handlingItem) {
                handlingItemGuid = false;
            }
            else if (NODE_ITEM_MEDIA_CONTENT.equals(localName) && handlingItem) {
                handlingItemMediaContent = false;
            }
            else if (NODE_ITEM_MEDIA_THUMBNAIL.equals(localName) && handlingItem) {
                handlingItemMediaThumbnail = false;
            }
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            if (NODE_ITEM.equals(localName)) {
                handlingItem = true;
                item = new LocalVideoItem();
            }
            else if (NODE_ITEM_TITLE.equals(localName) && handlingItem) {
                // Accepts this title only while the item has no title text yet. Because
                // single-space and newline chunks are filtered out, a first title holding only a
                // newline leaves the title empty, and the next title element in the same item is
                // read instead.
                handlingItemTitle = item.title.isEmpty();
            }
            else if (NODE_ITEM_LINK.equals(localName) && handlingItem) {
                handlingItemLink = true;
            }
            else if (NODE_ITEM_DESCRIPTION .equals(localName) && handlingItem) {
                handlingItemDescription = true;
            }
            else if (NODE_ITEM_PUDATE.equals(localName) && handlingItem) {
                handlingItemPubDate = true;
            }
            else if (NODE_ITEM_GUID.equals(localName) && handlingItem) {
                handlingItemGuid = true;
            }
            else if (NODE_ITEM_MEDIA_CONTENT.equals(localName) && handlingItem) {
                // A url attribute takes precedence. The flag is set only when the attribute is
                // absent, so that characters can take the URL from the element body. Each content
                // element overwrites all six fields: with two content elements carrying url a and
                // url b, the item keeps b along with the second element's other attributes, null
                // where absent.
                handlingItemMediaContent = attributes.getValue(NODE_ITEM_MEDIA_CONTENT_URL) == null;
                item.mediaContentUrl = attributes.getValue(NODE_ITEM_MEDIA_CONTENT_URL);
                item.mediaContentWidth = attributes.getValue(NODE_ITEM_MEDIA_CONTENT_WIDTH);
                item.mediaContentHeight = attributes.getValue(NODE_ITEM_MEDIA_CONTENT_HEIGHT);
                item.mediaContentType = attributes.getValue(NODE_ITEM_MEDIA_CONTENT_TYPE);
                item.mediaContentDuration = attributes.getValue(NODE_ITEM_MEDIA_CONTENT_DURATION);
                item.captionUrl = attributes.getValue(NODE_ITEM_MEDIA_CONTENT_CAPTION_URL);
            }
            else if (NODE_ITEM_MEDIA_THUMBNAIL.equals(localName) && handlingItem) {
                // Same rule as media content: the attribute URL wins, body text is read only when
                // the attribute is missing, and a later thumbnail element overwrites an earlier
                // one.
                handlingItemMediaThumbnail = attributes.getValue(NODE_ITEM_MEDIA_THUMBNAIL_URL) == null;
                item.mediaThumbnailUrl = attributes.getValue(NODE_ITEM_MEDIA_THUMBNAIL_URL);
                item.mediaThumbnailWidth = attributes.getValue(NODE_ITEM_MEDIA_THUMBNAIL_WIDTH);
                item.mediaThumbnailHeight = attributes.getValue(NODE_ITEM_MEDIA_THUMBNAIL_HEIGHT);
            }

        }
    }

    @Override
    public String getUrl() {
        // Returns null; the parsed media URL is exposed through getUrlForChromecast instead.
        return null;
    }

    @Override
    public String getThumbnail() {
        return this.mediaThumbnailUrl;
    }

    @Override
    public String getUrlForChromecast(boolean hdEnabled, String downloadCaptionsOption) {
        // Both arguments are ignored, so the parsed media content URL is returned whatever HD or
        // caption option is passed.
        return this.mediaContentUrl;
    }

    @Override
    public String getExtraAnalyticsUrlForChromecast() {
        return null;
    }

    @Override
    public String getShow() {
        return null;
    }

    @Override
    public String getShowCode() {
        return null;
    }

    @Override
    public long getGuid() {
        // Returns 0 regardless of the guid text parsed from the feed.
        return 0;
    }

    @Override
    public int getAdDuration() {
        return this.adDuration;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getShareLink() {
        return this.link;
    }

    @Override
    public String getShareShortMessage(boolean isVideoItem, Context context) {
        // Joins title and link with one space, so an empty link leaves a trailing space.
        return this.getTitle() + " " + this.link;
    }

    @Override
    public String getCaptionUrl() {
        return this.captionUrl;
    }

    @Override
    public void setAdDuration(int adDuration) {

    }

    @Override
    public String getProcessedUnicornUrl() {
        return null;
    }

    @Override
    public String getVideoRenditionAnalytics() {
        return "";
    }

    @Override
    public boolean isLiveVideoRendition() {
        return false;
    }

    @Override
    public String getProcessedUnicornUrlValue() {
        return null;
    }

    @Override
    public void setProcessedUnicornUrl(String processedUnicornUrL) {

    }

    @Override
    public String getUnicornUxUrl() {
        return  null;
    }

    @Override
    public String getUnicornUrl() {
        return null;
    }

    @Override
    public String getAdAsset() {
        return null;
    }

    @Override
    public String getMp4Url() {
        return null;
    }

    @Override
    public String getShareTitle() {
        return this.getTitle();
    }

    @Override
    public long getVideoRenditionPubDate() {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);

            return sdf.parse(pubDate).getTime();
        }
        catch(ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
