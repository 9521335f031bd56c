/*
 * Collects the title and link of each entry in an Atom feed using a SAX handler. startElement
 * creates the result on a feed element and adds an empty title/link pair on each entry. characters
 * buffers text, and endElement stores the trimmed title text in the last pair.
 */
package com.brivero.ws;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the featured-music blog's Atom feed: each &lt;entry&gt;'s title and link.
 */
public class WordPressParser extends DefaultHandler {

    /**
     * The feed's entries.
     */
    public static class FeaturedMusic {
        /**
         * Parallel lists: index i of titles and index i of links belong to the same entry.
         */
        public final List<String> titles = new ArrayList<String>();
        public final List<String> links = new ArrayList<String>();
    }

    /**
     * Stays null until a feed element starts, so a stream with no feed makes parse return null.
     */
    private FeaturedMusic mMusic;
    /**
     * True only between an entry's start and end tags, so the feed's own title and link elements
     * are ignored.
     */
    private boolean mInEntry;
    private final StringBuilder mText = new StringBuilder();

    /**
     * The feed's entries, or null when the stream is not an Atom feed.
     */
    public Object parse(InputStream input) throws Exception {
        mMusic = null;
        SAXParserFactory.newInstance().newSAXParser().parse(input, this);
        return mMusic;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Cleared at every start tag, so at a title's end tag the buffer holds only the text read
        // since the last start tag.
        mText.setLength(0);
        if (qName.equals("feed")) {
            mMusic = new FeaturedMusic();
        } else if (qName.equals("entry") && mMusic != null) {
            mInEntry = true;
            // The empty placeholders keep both lists the same length even when an entry has no
            // title or link.
            mMusic.titles.add("");
            mMusic.links.add("");
        } else if (qName.equals("link") && mInEntry) {
            // Overwrites the current entry's link with the href attribute. With several link
            // elements the last one wins, and a missing href stores null.
            mMusic.links.set(mMusic.links.size() - 1, attributes.getValue("href"));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mText.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName.equals("entry")) {
            mInEntry = false;
        } else if (qName.equals("title") && mInEntry) {
            // The text is trimmed, so "\n  Song  \n" is stored as "Song".
            mMusic.titles.set(mMusic.titles.size() - 1, mText.toString().trim());
        }
    }
}
