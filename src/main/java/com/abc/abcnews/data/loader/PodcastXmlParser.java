/*
 * Parses two RSS podcast layouts with an XmlPullParser and stores the channel and its episodes
 * through the ContentResolver. parseAbcFeed and parseFeedburnerFeed each build a parser, move to
 * the root tag and descend through rss, channel and item; each level loops on next() until it
 * meets its own end tag, reading known children and passing the rest to skip. Episodes are
 * upserted as each item is parsed, so they are stored before the channel and stay stored even when
 * the channel is dropped for lacking a title or thumbnail. Both entry points close the input
 * stream in a finally block.
 */
package com.abc.abcnews.data.loader;

import android.content.ContentValues;
import android.content.Context;
import android.util.Xml;

import com.abc.abcnews.data.models.PodcastChannel;
import com.abc.abcnews.data.models.PodcastEpisode;
import com.abc.abcnews.data.table.PodcastChannelTable;
import com.abc.abcnews.data.table.PodcastEpisodeTable;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PodcastXmlParser {

	private static final String KEY_ABC_IMAGE = "image";

	private static final String KEY_FEEDBURNER_CHANNEL_DESCRIPTION = "description";
	/**
	 * Namespace processing is switched off in both entry points, so getName() returns prefixed
	 * names such as media:group, and these constants must carry the prefix.
	 */
	private static final String KEY_FEEDBURNER_MEDIA_GROUP = "media:group";
	private static final String KEY_FEEDBURNER_MEDIA_CONTENT = "media:content";
	private static final String KEY_FEEDBURNER_THUMBNAIL_URL = "itunes:image";

	private static final String KEY_RSS = "rss";
	private static final String KEY_CHANNEL = "channel";
	private static final String KEY_TITLE = "title";
	/**
	 * Read from itunes:summary elements: the ABC channel and episode descriptions and the
	 * Feedburner episode descriptions all use this key.
	 */
	private static final String KEY_DESCRIPTION = "itunes:summary";

	private static final String KEY_ATTRIBUTE_URL = "url";
	private static final String KEY_ATTRIBUTE_FEEDBURNER_MEDIUM = "medium";
	private static final String KEY_ATTRIBUTE_HREF = "href";
	private static final String NAMESPACE = null;
	private static final String VALUE_ATTRIBUTE_FEEDBURNER_MEDIUM_AUDIO = "audio";

	private static final String KEY_ITEM = "item";
	private static final String KEY_GUID = "guid";
	private static final String KEY_DATE = "pubDate";
	private static final String KEY_ABC_AUDIO_FILE_URL = "enclosure";
	private static final String KEY_ABC_THUMBNAIL_URL = "url";
	/**
	 * Pattern for pubDate text: abbreviated day name, two-digit day, abbreviated month, four-digit
	 * year, 24-hour time and zone; parsed with Locale.US so English names match on any device
	 * locale.
	 */
	private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss z";

	private PodcastXmlParser() {

	}

	/**
	 * Reads url from the enclosure start tag; one next() then moves onto the end tag of a
	 * self-closing enclosure, where the caller's loop expects to be.
	 */
	private static String getAbcFeedAudioFileUrlFromParser(XmlPullParser parser) throws IOException, XmlPullParserException {
		String audioFileUrl = parser.getAttributeValue(NAMESPACE, KEY_ATTRIBUTE_URL);
		parser.next();
		return audioFileUrl;
	}

	/**
	 * Entered on the channel start tag and returns once next() yields the channel's end tag;
	 * children are each consumed through their own end tag, so the next end tag at this level
	 * belongs to channel. A repeated title overwrites the earlier one.
	 */
	private static PodcastChannel getAbcFeedChannelFromParser(Context context, String channelRef, XmlPullParser parser)
			throws XmlPullParserException, IOException {
		String title = "";
		String description = "";
		String thumbnailUrl = "";
		List<PodcastEpisode> episodes = new ArrayList<PodcastEpisode>();

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("title")) {
				title = getTextAndSkip(parser);
			}
			else if (name.equals(KEY_DESCRIPTION)) {
				description = getTextAndSkip(parser);
			}
			else if (name.equals(KEY_ABC_IMAGE)) {
				thumbnailUrl = getThumbnailUrlFromParser(parser);
			}
			else if (name.equals(KEY_ITEM)) {
				episodes.add(getAbcFeedEpisodeFromParser(context, parser, channelRef));
			}
			else {
				skip(parser);
			}
		}
		// Without a title or thumbnail the channel is neither stored nor returned, though episodes
		// inserted during the loop remain in the database.
		if ("".equals(title) || "".equals(thumbnailUrl)) {
			return null;
		}
		PodcastChannel channel = new PodcastChannel(channelRef, title, description, thumbnailUrl, episodes);
		return insertChannelIntoDatabase(context, channel);
	}

	private static PodcastChannel getAbcFeedChannelInfo(Context context, String channelRef, XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Throws XmlPullParserException unless the parser sits on an rss start tag, as nextTag in
		// parseAbcFeed should have left it.
		parser.require(XmlPullParser.START_TAG, NAMESPACE, KEY_RSS);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(KEY_CHANNEL)) {
				return getAbcFeedChannelFromParser(context, channelRef, parser);
			}
			else {
				skip(parser);
			}
		}
		return null;
	}

	/**
	 * Run from an item start tag; elements that are absent keep their defaults, empty strings and
	 * a null date, and those defaults are what gets stored.
	 */
	private static PodcastEpisode getAbcFeedEpisodeFromParser(Context context, XmlPullParser parser, String channelRef)
			throws IOException, XmlPullParserException {
		String title = "";
		Date date = null;
		String description = "";
		String guid = "";
		String audioFileUrl = "";

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("title")) {
				title = getTextAndSkip(parser);
			}
			else if (name.equals(KEY_DATE)) {
				// A ParseException is only printed, so date stays null and the episode is still
				// saved.
				DateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
				try {
					date = format.parse(getTextAndSkip(parser));
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
			}
			else if (name.equals(KEY_DESCRIPTION)) {
				description = getTextAndSkip(parser);
			}
			else if (name.equals(KEY_GUID)) {
				guid = getTextAndSkip(parser);
			}
			else if (name.equals(KEY_ABC_AUDIO_FILE_URL)) {
				audioFileUrl = getAbcFeedAudioFileUrlFromParser(parser);
			}
			else {
				skip(parser);
			}
		}
		// Stored immediately, keyed by guid, before the enclosing channel is known to be valid.
		return insertEpisodeIntoDatabase(context, new PodcastEpisode(guid, title, date, description, channelRef, audioFileUrl));
	}

	/**
	 * Scans the children of media:group; each media:content whose medium is audio replaces
	 * audioFileUrl, so the last one wins, and an empty string comes back when none matches.
	 */
	private static String getFeedburnerFeedAudioFileUrlFromParser(XmlPullParser parser) throws IOException, XmlPullParserException {
		String audioFileUrl = "";
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (KEY_FEEDBURNER_MEDIA_CONTENT.equals(name)
					&& VALUE_ATTRIBUTE_FEEDBURNER_MEDIUM_AUDIO.equals(parser.getAttributeValue(NAMESPACE,
							KEY_ATTRIBUTE_FEEDBURNER_MEDIUM))) {
				audioFileUrl = parser.getAttributeValue(NAMESPACE, KEY_ATTRIBUTE_URL);
				parser.next();
			}
			else {
				skip(parser);
			}
		}
		return audioFileUrl;
	}

	private static PodcastChannel getFeedburnerFeedChannelFromParser(Context context, String channelRef, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		String title = "";
		String description = "";
		String thumbnailUrl = "";
		List<PodcastEpisode> episodes = new ArrayList<PodcastEpisode>();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("title")) {
				title = getTextAndSkip(parser);
			}
			else if (name.equals(KEY_FEEDBURNER_CHANNEL_DESCRIPTION)) {
				// Appended rather than assigned, so several description children are joined in
				// document order.
				description += getTextAndSkip(parser);
			}
			else if (name.equals(KEY_FEEDBURNER_THUMBNAIL_URL)) {
				thumbnailUrl = getFeedburnerFeedThumbnailUrlFromParser(parser);
			}
			else if (name.equals(KEY_ITEM)) {
				episodes.add(getFeedburnerFeedEpisodeFromParser(context, parser, channelRef));
			}
			else {
				skip(parser);
			}
		}
		if ("".equals(title) || "".equals(thumbnailUrl)) {
			return null;
		}
		PodcastChannel channel = new PodcastChannel(channelRef, title, description, thumbnailUrl, episodes);
		return insertChannelIntoDatabase(context, channel);
	}

	private static PodcastChannel getFeedburnerFeedChannelInfo(Context context, String channelRef, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		// Skips whole elements until the current one is named rss; when the root is rss, as
		// nextTag leaves it in parseFeedburnerFeed, the loop does not run.
		while (!KEY_RSS.equals(parser.getName())) {
			skip(parser);
		}
		parser.require(XmlPullParser.START_TAG, NAMESPACE, KEY_RSS);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(KEY_CHANNEL)) {
				return getFeedburnerFeedChannelFromParser(context, channelRef, parser);
			}
			else {
				skip(parser);
			}
		}
		return null;
	}

	private static PodcastEpisode getFeedburnerFeedEpisodeFromParser(Context context, XmlPullParser parser, String channelRef)
			throws IOException, XmlPullParserException {
		String title = "";
		Date date = null;
		String description = "";
		String guid = "";
		String audioFileUrl = "";

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("title")) {
				title = getTextAndSkip(parser);
			}
			else if (name.equals(KEY_DATE)) {
				DateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
				try {
					date = format.parse(getTextAndSkip(parser));
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
			}
			else if (name.equals(KEY_DESCRIPTION)) {
				description = getTextAndSkip(parser);
			}
			else if (name.equals(KEY_GUID)) {
				guid = getTextAndSkip(parser);
			}
			else if (name.equals(KEY_FEEDBURNER_MEDIA_GROUP)) {
				// Feedburner items carry the audio url inside media:group rather than in an
				// enclosure.
				audioFileUrl = getFeedburnerFeedAudioFileUrlFromParser(parser);
			}
			else {
				skip(parser);
			}
		}
		return insertEpisodeIntoDatabase(context, new PodcastEpisode(guid, title, date, description, channelRef, audioFileUrl));

	}

	private static String getFeedburnerFeedThumbnailUrlFromParser(XmlPullParser parser) throws XmlPullParserException, IOException {
		String thumbnailUrl = parser.getAttributeValue(NAMESPACE, KEY_ATTRIBUTE_HREF);
		parser.next();
		return thumbnailUrl;
	}

	// Reads the text of the current element and moves past its end tag
	private static String getTextAndSkip(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		// The result stays empty unless the first event after the start tag is text; the second
		// next() is meant to land on the element's end tag.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
		}
		parser.next();
		return result;
	}

	/**
	 * The ABC image element holds its address as the text of a url child; the last url child wins,
	 * and an empty string is returned if there is none.
	 */
	private static String getThumbnailUrlFromParser(XmlPullParser parser) throws IOException, XmlPullParserException {
		String thumbnailUrl = "";
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(KEY_ABC_THUMBNAIL_URL)) {
				thumbnailUrl = getTextAndSkip(parser);
			}
			else {
				skip(parser);
			}
		}
		return thumbnailUrl;
	}

	/**
	 * Update-then-insert keyed on ref: insert runs only when update reports zero rows changed,
	 * then notifyChange lets observers of the channel URI requery.
	 */
	private static PodcastChannel insertChannelIntoDatabase(Context context, PodcastChannel channel) {
		ContentValues contentValues = PodcastChannelTable.getContentValues(channel);
		if (context.getContentResolver().update(PodcastChannelTable.CONTENT_URI, contentValues,
				"ref = ?", new String[] { channel.getRef() }) == 0) {
			context.getContentResolver().insert(PodcastChannelTable.CONTENT_URI, contentValues);
		}
		context.getContentResolver().notifyChange(PodcastChannelTable.CONTENT_URI, null);
		return channel;
	}

	/**
	 * Same upsert keyed by guid, so a repeated guid overwrites the row written for the earlier
	 * item.
	 */
	private static PodcastEpisode insertEpisodeIntoDatabase(Context context, PodcastEpisode episode) {
		ContentValues contentValues = PodcastEpisodeTable.getContentValues(episode);
		if (context.getContentResolver().update(PodcastEpisodeTable.CONTENT_URI, contentValues,
				"guid = ?", new String[] { episode.getGuid() }) == 0) {
			context.getContentResolver().insert(PodcastEpisodeTable.CONTENT_URI, contentValues);
		}
		context.getContentResolver().notifyChange(PodcastEpisodeTable.CONTENT_URI, null);
		return episode;
	}

	public static PodcastChannel parseAbcFeed(Context context, String channelRef, InputStream is) throws XmlPullParserException,
			IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(is, null);
			// nextTag moves past the prolog and whitespace to the root start tag that the
			// channel-info methods start from.
			parser.nextTag();
			return getAbcFeedChannelInfo(context, channelRef, parser);
		}
		finally {
			is.close();
		}
	}

	public static PodcastChannel parseFeedburnerFeed(Context context, String channelRef, InputStream is)
			throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(is, null);
			parser.nextTag();
			return getFeedburnerFeedChannelInfo(context, channelRef, parser);
		}
		finally {
			is.close();
		}
	}

	/**
	 * Consumes the current element and all its descendants, ending on its matching end tag. For
	 * <a><b/><c>x</c></a> started at <a>, depth goes 1, then 2 at <b>, 1 at </b>, 2 at <c>, 1 at
	 * </c>, 0 at </a>; text leaves depth unchanged.
	 */
	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
