package com.brivero.ws;

import com.brivero.global.Global;
import com.brivero.sdk.UserRatings;
import com.brivero.sdk.playable.Album;
import com.brivero.sdk.playable.Artist;
import com.brivero.sdk.playable.Station;
import com.brivero.sdk.playable.Track;
import com.brivero.utils.AppUtils;
import com.brivero.utils.FileUtils;
import com.brivero.utils.PathUtils;
import com.brivero.utils.StrUtils;
import com.brivero.utils.StreamUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * The web services' replies and images kept on the device: each reply is written as it came and
 * read back (parsed) from the file, so a second call needs no request. Writing null removes an
 * entry.
 */
public class WebServicesCache {

    public static String getAlbumImage(int albumId, int xpixel) {
        return existing(PathUtils.add(Global.getAlbumArtDir(), albumId + "_" + xpixel + ".jpg"));
    }

    public static String getArtistImage(int artistId) {
        return existing(PathUtils.add(Global.getArtistArtDir(), artistId + ".jpg"));
    }

    private static String existing(String file) {
        return FileUtils.safeExists(file) ? file : null;
    }

    private static String stationFile(String stationId, String suffix) {
        return PathUtils.add(PathUtils.add(Global.getCacheDir(), "stations"), stationId.replace('/', '_') + suffix);
    }

    private static String searchFile(String match, String searchFor, String includeFilter, int maxResults, boolean grouped) {
        String key = match.trim() + "|" + searchFor + "|" + includeFilter + "|" + maxResults + "|" + grouped;
        return PathUtils.add(PathUtils.add(Global.getCacheDir(), "search"), Integer.toHexString(key.hashCode()) + ".xml");
    }

    private static String userRatingsFile() {
        return PathUtils.add(Global.getCacheDir(), "userRatings.xml");
    }

    /**
     * Writes the stream to the file and closes it; a null stream deletes the file.
     */
    private static void write(InputStream in, String file) throws IOException {
        if (in == null) {
            FileUtils.safeDelete(file);
            return;
        }
        FileUtils.checkCreatePath(file, true);
        StreamUtils.copy(in, new FileOutputStream(file));
    }

    /**
     * Parses the file with the handler; false when there is no file.
     */
    private static boolean read(String file, DefaultHandler handler) throws Exception {
        if (!FileUtils.safeExists(file)) {
            return false;
        }
        InputStream in = new FileInputStream(file);
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } finally {
            StreamUtils.safeClose(in);
        }
        return true;
    }

    public void writeAlbum(InputStream in, int albumId) throws IOException {
        write(in, PathUtils.add(Global.getAlbumInfoDir(), albumId + ".xml"));
    }

    /**
     * The cached album: &lt;album id= name= cachetoken=&gt;&lt;review&gt;text&lt;/review&gt;&lt;track .../&gt;
     * ...&lt;/album&gt;; null when it is not cached.
     */
    public Album getAlbum(int albumId) throws Exception {
        final Album album = new Album();
        boolean found = read(PathUtils.add(Global.getAlbumInfoDir(), albumId + ".xml"), new ParseResponse() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes a) {
                super.startElement(uri, localName, qName, a);
                if (qName.equals("album")) {
                    album.setIntId(StrUtils.safeParseInt(a.getValue("id"), 0));
                    album.setName(a.getValue("name"));
                    album.setCacheToken(a.getValue("cachetoken"));
                } else if (qName.equals("track")) {
                    album.getTracks().add(ParseSongTracks.newTrack(a));
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                super.endElement(uri, localName, qName);
                if (qName.equals("review")) {
                    album.setReviewText(text());
                }
            }
        });
        return found ? album : null;
    }

    public void writeAlbumImage(InputStream in, int albumId, int xpixel) throws IOException {
        write(in, PathUtils.add(Global.getAlbumArtDir(), albumId + "_" + xpixel + ".jpg"));
    }

    public void writeArtistData(InputStream in, int artistId) throws IOException {
        write(in, PathUtils.add(Global.getArtistInfoDir(), artistId + ".xml"));
    }

    /**
     * The cached artist: &lt;artist id= name= cachetoken=&gt; with &lt;album id= name=/&gt;,
     * &lt;related id= name=/&gt; and &lt;track .../&gt;; null when it is not cached.
     */
    public Artist getArtistData(int artistId) throws Exception {
        final Artist artist = new Artist();
        boolean found = read(PathUtils.add(Global.getArtistInfoDir(), artistId + ".xml"), new ParseResponse() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes a) {
                super.startElement(uri, localName, qName, a);
                if (qName.equals("artist")) {
                    artist.setIntId(StrUtils.safeParseInt(a.getValue("id"), 0));
                    artist.setName(a.getValue("name"));
                    artist.setCacheToken(a.getValue("cachetoken"));
                } else if (qName.equals("album")) {
                    Album album = new Album();
                    album.setIntId(StrUtils.safeParseInt(a.getValue("id"), 0));
                    album.setName(a.getValue("name"));
                    artist.getAlbums().add(album);
                } else if (qName.equals("related")) {
                    Artist related = new Artist();
                    related.setIntId(StrUtils.safeParseInt(a.getValue("id"), 0));
                    related.setName(a.getValue("name"));
                    artist.getRelatedArtists().add(related);
                } else if (qName.equals("track")) {
                    artist.getTracks().add(ParseSongTracks.newTrack(a));
                }
            }
        });
        return found ? artist : null;
    }

    public void writeArtistImage(InputStream in, int artistId) throws IOException {
        write(in, PathUtils.add(Global.getArtistArtDir(), artistId + ".jpg"));
    }

    public void writeTrackData(InputStream in, int songId) throws IOException {
        write(in, PathUtils.add(Global.getCacheTracksDir(), songId + ".xml"));
    }

    /**
     * The cached track: its &lt;track .../&gt; as ParseSongTracks reads it; null when not cached.
     */
    public Track getTrackData(int songId) throws Exception {
        ParseSongTracks handler = new ParseSongTracks();
        if (!read(PathUtils.add(Global.getCacheTracksDir(), songId + ".xml"), handler) || handler.getTracks().isEmpty()) {
            return null;
        }
        return handler.getTracks().get(0);
    }

    public void writeStationData(InputStream in, String stationId) throws IOException {
        write(in, stationFile(stationId, ".xml"));
    }

    public void removeStationData(String stationId) throws IOException {
        write(null, stationFile(stationId, ".xml"));
    }

    /**
     * The cached station as ParseNewsStation reads it; null when it is not cached.
     */
    public Station getStationData(String stationId) throws Exception {
        ParseNewsStation handler = new ParseNewsStation();
        return read(stationFile(stationId, ".xml"), handler) ? handler.getStation() : null;
    }

    /**
     * True for the server's own (core) stations, whose data and art do not change; a listener's
     * stations are fetched again each time.
     */
    public boolean shouldCacheStationImage(String stationId) {
        return AppUtils.isCoreStation(stationId);
    }

    public void writeStationImage(InputStream in, String stationId) throws IOException {
        write(in, stationFile(stationId, ".jpg"));
    }

    /**
     * Where the station's image is kept (whether or not it is there yet).
     */
    public String getStationImage(String stationId) {
        return stationFile(stationId, ".jpg");
    }

    /**
     * Where the station's thumbnail tile is kept.
     */
    public String getStationThumbnail(String stationId) {
        return PathUtils.add(Global.getThumbnailDir(), stationId + ".jpg");
    }

    public void writeSearch(InputStream in, String match, String searchFor, String includeFilter, int maxResults, boolean grouped)
            throws IOException {
        write(in, searchFile(match, searchFor, includeFilter, maxResults, grouped));
    }

    /**
     * The cached results of this search as ParseSearchResults reads them; null when not cached.
     */
    public WebServices.SearchResults search(String match, String searchFor, String includeFilter, int maxResults, boolean grouped)
            throws Exception {
        ParseSearchResults handler = new ParseSearchResults();
        if (!read(searchFile(match, searchFor, includeFilter, maxResults, grouped), handler)) {
            return null;
        }
        WebServices.SearchResults results = new WebServices.SearchResults();
        results.mResults = handler.getSearchResults();
        return results;
    }

    public void writeUserRatings(InputStream in, String unused) throws IOException {
        write(in, userRatingsFile());
    }

    /**
     * The cached ratings of the listener, as ParseStationRatings reads them; null when not cached.
     */
    public UserRatings getUserRatings() throws Exception {
        ParseStationRatings handler = new ParseStationRatings();
        if (!read(userRatingsFile(), handler)) {
            return null;
        }
        UserRatings ratings = new UserRatings();
        ratings.mRatings.addAll(handler.getRatings());
        return ratings;
    }
}
