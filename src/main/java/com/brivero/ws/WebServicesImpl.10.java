package com.brivero.ws;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Debug;
import com.brivero.global.Configure;
import com.brivero.global.Constants;
import com.brivero.global.Global;
import com.brivero.mobile.util.Log;
import com.brivero.sdk.Rating;
import com.brivero.sdk.StationCategory;
import com.brivero.sdk.playable.Artist;
import com.brivero.sdk.playable.Station;
import com.brivero.sdk.playable.Track;
import com.brivero.sdk.ws.TrackMeta;
import com.brivero.types.BriveroTile;
import com.brivero.upgrade.SubscriptionOffers;
import com.brivero.utils.AppUtils;
import com.brivero.utils.FileUtils;
import com.brivero.utils.PathUtils;
import com.brivero.utils.PerfUtils.Profile;
import com.brivero.utils.StrUtils;
import com.brivero.utils.StreamUtils;
import com.brivero.utils.XmlUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.xml.parsers.SAXParser;
import org.apache.http.HttpResponse;

public class WebServicesImpl implements WebServices {

  private SAXParser parser;
  private WebServicesCache wscache;
  protected static Log log;
  protected static boolean LOGGING_ERROR = false;
  protected static boolean LOGGING_INFO = false;
  protected static boolean LOGGING_WARN = false;
  protected static boolean LOGGING_DEBUG = false;
  protected static boolean LOGGING_SECRET = false;

  @Override
  public Station getSportsTalkStation(String playerid, boolean downloadArt) throws WebServices.HttpException, Exception {
    int coreid = AppUtils.getEntityCoreId(playerid);
    String stationUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/EspnTalk/%ACCOUNTID%/%COREID%");
    stationUrl = expandVar(stationUrl, "%COREID%", Integer.toString(coreid), false);
    if (LOGGING_DEBUG) log.debug("building sports talk station: " + stationUrl);
    HttpResponse response = httpGet(stationUrl);
    ParseSportsTalkStation handler = new ParseSportsTalkStation();
    parse(parser, response, null, stationUrl, handler, "sportsTalkStation.xml", true);
    Station station = handler.getStation();
    if (downloadArt) {
      // The art is looked up by the player id with artist id 0 and size 383, so the artist-art
      // backup inside getStationArt has no artist to use.
      String artFile = getStationArt(playerid, 0, 383, null);
      station.setArtFile(artFile);
    }
    // The connection is closed only after the art download, so a failure there propagates without
    // reaching this line.
    closeConnection(response);
    return station;
  }

  @Override
  public Station getStation(String stationId, String stationType, boolean downloadArt, boolean fetchRatings) throws WebServices.HttpException, Exception {
    Station station;
    // Note: if there is already station art but if it's from a live stream station, we want to download the provided station art.. 
    boolean isLiveStreamStation = AppUtils.isLiveStreamStation(stationType);
    if (LOGGING_DEBUG) log.debug("getStationData: " + stationId + ", art: " + downloadArt + ", ratings: " + fetchRatings);
    // Live stream stations skip the cache lookup, so their data is fetched again on every call.
    if (isLiveStreamStation) station = null;
    else station = wscache.getStationData(stationId);
    // The data is fetched again when nothing is cached or when the cache says this station's image
    // should not be cached.
    if (station == null || !wscache.shouldCacheStationImage(stationId)) {
      if (LOGGING_DEBUG) log.debug("getStationData: unable to find station data in wscache.");
      String stationUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/stationFull?sid=%STATIONID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&site=%SITEID%");
      stationUrl = expandVar(stationUrl, "%STATIONID%", stationId, false);
      if (LOGGING_DEBUG) log.debug("getStationData: fetching station data.");
      HttpResponse response = httpGet(stationUrl);
      if (LOGGING_DEBUG) log.debug("getStationData: writing station data to cache.");
      InputStream inputStream = getHttpInputStream(response, "getStationData.xml");
      wscache.writeStationData(inputStream, stationId);
      closeConnection(response);
      // The returned station is parsed from what was just written to the cache, not from the
      // response.
      station = wscache.getStationData(stationId);
      closeConnection(response);
    }
    AppUtils.assertTrue(station != null);
    AppUtils.assertTrue(!StrUtils.safeEmpty(station.getId()));
    if (downloadArt) {
      if (LOGGING_DEBUG) log.debug("getStationData: fetching art: " + stationId);
      String stationImage = wscache.getStationImage(stationId);
      if (LOGGING_DEBUG) log.debug("getStationData: station image: " + stationImage + ", exists: " + FileUtils.safeExists(stationImage));
      // The cached image is used only if the file exists, the station is not a live stream, and
      // its image may be cached. Otherwise art is resolved from the station's art value.
      if (FileUtils.safeExists(stationImage) && !isLiveStreamStation && wscache.shouldCacheStationImage(stationId)) {
        station.setArtFile(stationImage);
      } else {
        String stationImageFile = getStationArtCached(stationId);
        if (LOGGING_DEBUG) log.debug("getStationData: stationImageFile: " + stationImageFile);
        String stationArt = station.art;
        // A numeric art value is treated as an artist id. A value of 0 or below sets no art, which
        // leaves the thumbnail fallback further down to run.
        if (StrUtils.isInteger(stationArt)) {
          if (LOGGING_DEBUG) log.debug("getStationData: artist url from xml is an integer, so must be an artist id: " + stationArt);
          int artistId = StrUtils.safeParseInt(stationArt, -1);
          if (artistId > 0) {
            if (LOGGING_DEBUG) log.debug("getStationData: getting artist art as station image: " + artistId);
            String artistArt = getArtistArt(artistId, null);
            station.setArtFile(artistArt);
          }
        } else if (!StrUtils.safeEmpty(stationArt) && stationArt.toLowerCase(Locale.US).startsWith("http://")) {
          try {
            if (LOGGING_DEBUG) log.debug("getStationData: pulling station image from network: file: " + stationImageFile + ", url: " + stationArt);
            HttpResponse response = httpGet(stationArt);
            InputStream inputStream = response.getEntity().getContent();
            wscache.writeStationImage(inputStream, stationId);
            StreamUtils.safeClose(inputStream);
            station.setArtFile(wscache.getStationImage(stationId));
          } catch (Exception e) {
            station.setArtFile(null);
            e.printStackTrace();
          }
        } else if (!StrUtils.safeEmpty(stationArt) && (stationArt.toLowerCase(Locale.US).endsWith("jpg") || stationArt.toLowerCase(Locale.US).endsWith("png"))) {
          if (LOGGING_DEBUG) log.debug("getStationData: pulling station image from partial network url: file: " + stationImageFile + ", url: " + stationArt);
          String imageFromServer = getImageFileOnServer(station.getId(), stationArt);
          if (LOGGING_DEBUG) log.debug("getStationData: image file on server: " + imageFromServer);
          getFile(stationImageFile, imageFromServer, null, true, null);
          FileInputStream inputStream = new FileInputStream(stationImageFile);
          wscache.writeStationImage(inputStream, stationId);
          FileUtils.safeClose(inputStream);
          station.setArtFile(wscache.getStationImage(stationId));
        } else {
          station.setArtFile(wscache.getStationImage(stationId));
          boolean stationHasImage = FileUtils.safeExists(station.getArtFile());
          // Live streams always fetch fresh art. The first artist id is passed as the backup
          // source, or 0 when the station has no artists.
          if (!stationHasImage || isLiveStreamStation) {
            int firstArtistId = 0;
            if (station.getArtists() != null && station.getArtists().size() > 0)
              firstArtistId = ((Artist) station.getArtists().get(0)).getIntId();
            String artfile = getStationArt(station.getId(), firstArtistId, 383, station.getCacheToken());
            station.setArtFile(artfile);
          }
        }
      }
      if (LOGGING_DEBUG) log.debug("getStationData: station.artlocal: " + station.getArtFile() + ", exists: " + FileUtils.safeExists(station.getArtFile()));
      // The fallback order is the cached thumbnail first, then a single 383-pixel tile fetched for
      // this station alone.
      if (!FileUtils.safeExists(station.getArtFile())) {
        // As a last result, use the thumbnail for the icon...
        if (LOGGING_WARN) log.warn("getStationData: pulling station thumbnail since I can't find station art!");
        station.setArtFile(wscache.getStationThumbnail(stationId));
        if (LOGGING_WARN) log.warn("getStationData: station.artlocal: " + station.getArtFile());
        if (station.getArtFile() == null) {
          List<Station> stations = new ArrayList<Station>();
          stations.add(station);
          if (LOGGING_WARN) log.warn("getStationData: get station tile: " + stationId);
          Map<String, BriveroTile> tiles = getStationTiles(stations, 383);
          if (tiles.containsKey(stationId))
            station.setArtFile(tiles.get(stationId).file);
        }
      }
      if (LOGGING_INFO) log.info("getStationData: station.artlocal: " + station.getArtFile());
    }
    if (LOGGING_DEBUG) log.info("getStationData: ratings: " + fetchRatings);
    // The ratings are replaced, not merged.
    if (fetchRatings) {
      station.getRatings().clear();
      station.getRatings().addAll(getStationRatings(stationId));
    }
    return station;
  }

  @Override
  public String getStationArt(String stationId, int artistId, int size, String cacheToken) throws WebServices.HttpException, Exception {
    String file = null;
    try {
      String stationArtUrl = getStationArtUrl(stationId, size, cacheToken);
      if (LOGGING_DEBUG) log.debug("getStationArt: fetching station art: " + stationArtUrl);
      HttpResponse response = httpGet(stationArtUrl);
      InputStream inputStream = response.getEntity().getContent();
      wscache.writeStationImage(inputStream, stationId);
      closeConnection(response);
      file = wscache.getStationImage(stationId);
    } catch (Exception e) {
      String artistArtUrl = getArtistArtUrl(artistId, cacheToken);
      if (LOGGING_DEBUG) log.debug("getStationArt: fetching station art (backup).");
      HttpResponse response = httpGet(artistArtUrl);
      InputStream inputStream = response.getEntity().getContent();
      String stationArtFile = Global.getTempFile("jpg");
      if (LOGGING_DEBUG) log.debug("getStationArt: stationArtFile: " + stationArtFile);
      FileOutputStream outputStream = new FileOutputStream(stationArtFile);
      StreamUtils.copy(inputStream, outputStream);
      FileUtils.safeClose(outputStream);
      closeConnection(response);
      file = stationArtFile;
    }
    return file;
  }

  @Override
  public String getStationArtCached(String stationId) throws WebServices.HttpException, Exception {
    String artFile = wscache.getStationImage(stationId);
    // When no cached image exists, the path returned is where one would go in the cache directory,
    // and that file may not exist yet.
    if (!FileUtils.safeExists(artFile)) {
      String stationArtFile = PathUtils.add(Global.getCacheDir(), stationId + ".jpg");
      artFile = stationArtFile;
    }
    return artFile;
  }

  @Override
  public List<StationCategory> getStationList(String fname) throws WebServices.HttpException, Exception {
    String url = "%PROTOCOL%://%PLAYER_DOMAIN%/xslte/mobile/stationTreeMobile?&client=%CLIENTID%&domain=%PLAYER_DOMAIN%acctId=%ACCOUNTID%&territory=%TERRITORY%&site=%SITEID%";
    url = expandUrl(url);
    HttpResponse response = httpGet(url);
    // The raw response is saved to fname first and then parsed from that file, so fname keeps a
    // copy of the station tree.
    FileOutputStream output = new FileOutputStream(fname);
    StreamUtils.copy(response.getEntity().getContent(), output);
    FileUtils.safeClose(output);
    ParseStationList handler = new ParseStationList();
    FileInputStream istream = new FileInputStream(fname);
    parse(parser, response, istream, url, handler, "getStationList.xml", true);
    FileUtils.safeClose(istream);
    List<StationCategory> stations = handler.getStationList();
    closeConnection(response);
    return stations;
  }

  @Override
  public List<Rating> getStationRatings(String stationId) throws WebServices.HttpException, Exception {
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/ratings/%STATIONACCOUNTID%/%STATIONCOREID%");
    // An empty station id fails this assertion. Both the account id and the core id are taken from
    // the station id.
    AppUtils.assertTrue(stationId.length() > 0);
    String accountId = Integer.toString(AppUtils.getEntityAccountId(stationId));
    String coreId = Integer.toString(AppUtils.getEntityCoreId(stationId));
    url = expandVar(url, "%STATIONACCOUNTID%", accountId, false);
    url = expandVar(url, "%STATIONCOREID%", coreId, false);
    HttpResponse response = httpGet(url);
    ParseStationRatings parser = new ParseStationRatings();
    parse(this.parser, response, null, url, parser, "stationRatings.xml", true);
    closeConnection(response);
    return parser.getRatings();
  }

  @Override
  public Map<String, BriveroTile> getStationTiles(List<Station> stations, int dimes) throws WebServices.HttpException, Exception {
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/isv1/filmstrip/%ALTCLIENTBEHAVIOR%/fit/1,0/%IMAGERES%.jpg");
    url = expandVar(url, "%IMAGERES%", Integer.toString(dimes));
    url = expandAltClientBehavior(url);
    Profile prof = new Profile("getStationTiles()");
    Map<String, BriveroTile> stationImages = new HashMap<String, BriveroTile>();
    // Create the post data listing the stations whose tiles are not cached locally...
    List<String> stationIds = new ArrayList<String>();
    if (LOGGING_DEBUG) log.debug("getStationTiles: creating post data");
    prof.start("create post data");
    StringBuffer sb = new StringBuffer();
    sb.append("<cells>");
    int size = stations.size();
    for (int i = 0; i < size; i++) {
      boolean isLiveStreamStation = AppUtils.isLiveStreamStation(stations.get(i));
      String localPath = PathUtils.add(Global.getThumbnailDir(), stations.get(i).getId() + ".jpg");
      File localThumbnail = new File(localPath);
      Station st = stations.get(i);
      // A thumbnail already on disk is reused unless the station is a live stream. Live stream
      // tiles are always requested again.
      if (localThumbnail.exists() && !isLiveStreamStation) {
        BriveroTile tile = new BriveroTile();
        tile.id = st.getId();
        tile.file = localPath;
        tile.local = true;
        stationImages.put(st.getId(), tile);
      } else {
        String stationId = stations.get(i).getId();
        String type = stations.get(i).type;
        // The order of stationIds must match the order of the <cell> elements appended below,
        // because the tile for each id is found by its position in the strip.
        stationIds.add(stationId);
        // Only the part after the last '/' is sent: "12/345" becomes "345", and "345" stays "345"
        // when there is no slash. Non-stream types are then prefixed with the current account id.
        String substring = stationId.substring(stationId.lastIndexOf('/') + 1);
        sb.append("<cell>station/");
        if (!StrUtils.safeEmpty(type) && !StrUtils.safeCompareIgnoreCase(type, "stream")) {
          sb.append(AppUtils.getAccountId()).append("/").append(substring);
        } else {
          sb.append(substring);
        }
        sb.append("</cell>");
      }
    }
    sb.append("</cells>");
    prof.end("create post data");
    if (android.os.Debug.isDebuggerConnected()) {
      String filename = PathUtils.add(Global.getDebugDir(), "stationListPost.xml");
      FileUtils.writeToFile(filename, sb.toString());
    }
    // Call the API and download the image...
    int imgcount = stationIds.size();
    if (LOGGING_DEBUG) log.debug("station images cached: " + (stations.size() - imgcount) + ", station images to fetch: " + imgcount);
    // When every station had a local thumbnail, no request is made and only the local tiles are
    // returned.
    if (imgcount > 0) {
      if (LOGGING_DEBUG) log.debug("making http request to get station tile strip, must fetch: " + imgcount + " station images.");
      try {
        // receive it as a large image file...
        prof.start("http call");
        HttpResponse response = httpPostWithRetry(url, sb.toString(), true);
        prof.end("http call");
        prof.start("write station tiles file");
        String tilesFile = PathUtils.add(Global.getThumbnailDir(), "tileStrip.jpg");
        if (LOGGING_DEBUG) log.debug("tilesFile: " + tilesFile);
        FileUtils.checkCreatePath(tilesFile, true);
        FileOutputStream fileStream = new FileOutputStream(tilesFile);
        StreamUtils.copy(response.getEntity().getContent(), fileStream);
        FileUtils.safeClose(fileStream);
        prof.end("write station tiles file");
        // cut each station's assumed image from the file...
        if (LOGGING_DEBUG) log.debug("cutting up tiles file: " + imgcount);
        prof.start("cut up tiles");
        Bitmap bmap = BitmapFactory.decodeFile(tilesFile);
        // The finally block recycles the strip bitmap and closes the connection even if cutting or
        // writing a tile throws partway through.
        try {
          for (int i = 0; i < imgcount; i++) {
            // Tile i sits at x = i * dimes in the returned strip, so for dimes = 383 the third
            // tile (i = 2) spans x 766 to 1148. This only works while stationIds keeps the same
            // order as the <cell> entries in the post body.
            Bitmap tileBmap = Bitmap.createBitmap(bmap, i * dimes, 0, dimes, dimes, null, false);
            if (tileBmap != null) {
              String tilePath = PathUtils.add(Global.getThumbnailDir(), stationIds.get(i) + ".jpg");
              FileUtils.checkCreatePath(tilePath, true);
              FileOutputStream outputStream = new FileOutputStream(tilePath);
              tileBmap.compress(CompressFormat.JPEG, 80, outputStream);
              FileUtils.safeClose(outputStream);
              AppUtils.unloadBitmap(tileBmap);
              BriveroTile tile = new BriveroTile();
              tile.id = stationIds.get(i);
              tile.file = tilePath;
              tile.local = false;
              stationImages.put(tile.id, tile);
            }
          }
          prof.end("cut up tiles");
          prof.close();
        } finally {
          bmap.recycle();
          closeConnection(response);
        }
        if (LOGGING_DEBUG) log.debug("getStationTiles:\n\n" + prof.toString());
        return stationImages;
      } catch (Throwable e) {
        if (LOGGING_ERROR) log.error("getStationTiles: exception: " + e.getMessage());
        // Be safe and just provide a default thumbnail if the bmap load failed...
        for (int i = 0; i < imgcount; i++) {
          try {
            if (!stationImages.containsKey(stationIds.get(i))) {
              String tilePath = PathUtils.add(Global.getThumbnailDir(), stationIds.get(i) + ".jpg");
              BriveroTile tile = new BriveroTile();
              tile.id = stationIds.get(i);
              tile.file = tilePath;
              tile.local = false;
              stationImages.put(stationIds.get(i), tile);
            }
          } catch (Exception e1) {
            if (LOGGING_ERROR) log.error("getStationTiles: exception trying to set default: " + e1.getMessage());
            // If building a default fails, the map is returned as it stands, possibly with only
            // some stations.
            return stationImages;
          }
        }
      }
    }
    return stationImages;
  }

  @Override
  public SubscriptionOffers getSubscriptionInfo() throws WebServices.HttpException, Exception {
    return getSubscriptionOffers("SubscriptionInfo" + Configure.SmuaVersion + ".do", "");
  }

  @Override
  public String getTinyUrl(String url) throws WebServices.HttpException, Exception {
    String apiUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/geturlalias/%ACCOUNTID%");
    StringBuffer xml = new StringBuffer();
    xml.append("<urlaliasrequest>");
    xml.append("<url id=\"1\" site=\"" + Constants.BRIVERO_SITE_ID.get() + "\">");
    // The URL is passed through XmlUtils.canonicalize before it goes into the XML body.
    xml.append(XmlUtils.canonicalize(url));
    xml.append("</url>");
    xml.append("</urlaliasrequest>");
    if (LOGGING_DEBUG) log.debug("tinyurl: url: " + apiUrl);
    if (LOGGING_DEBUG) log.debug("tinyurl: xml: " + xml.toString());
    HttpResponse response = httpPostWithRetry(apiUrl, xml.toString(), true);
    ParseTinyUrl handler = new ParseTinyUrl();
    parse(parser, response, null, url, handler, "getTinyUrl.xml", true);
    closeConnection(response);
    String tinyUrl = handler.getTinyUrl();
    return tinyUrl;
  }

  @Override
  public String getTitleStation(int songId, int programId, int trackId) throws WebServices.HttpException, Exception {
    String apiUrl = null;
    int searchId = 0;
    // The first nonzero id wins, checked in this order: trackId, then programId, then songId. A
    // songId is first looked up through its track metadata, and meta.songid is the value sent.
    if (trackId != 0) {
      apiUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?songid=%SEARCHID%");
      searchId = trackId;
    } else if (programId != 0) {
      apiUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?pid=%SEARCHID%");
      searchId = programId;
    } else if (songId != 0) {
      TrackMeta meta = getTrackMeta(songId);
      apiUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?songid=%SEARCHID%");
      searchId = meta.songid;
    }
    apiUrl = expandVar(apiUrl, "%SEARCHID%", Integer.toString(searchId));
    if (LOGGING_SECRET) log.debug("build track station: " + apiUrl);
    HttpResponse response = httpGet(apiUrl);
    ParseStationBuilder handler = new ParseStationBuilder();
    parse(parser, response, null, apiUrl, handler, "getTitleStation.xml", true);
    closeConnection(response);
    return handler.getStationId();
  }

  @Override
  public Track getTrack(int songId, int trackId, boolean download, int size) throws WebServices.HttpException, Exception {
    // Track data is cached per songId, so the network is used only on a cache miss.
    Track track = wscache.getTrackData(songId);
    if (track == null) {
      String trackUrl = null;
      trackUrl = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/songFull?songId=%SONGID%&trackId=%TRACKID%&domain=%PLAYER_DOMAIN%&territory=%TERRITORY%&beacon=expand&site=%SITEID%");
      trackUrl = expandVar(trackUrl, "%SONGID%", Integer.toString(songId));
      trackUrl = expandVar(trackUrl, "%TRACKID%", Integer.toString(songId));
      if (LOGGING_DEBUG) log.debug("getArtistInfo: fetching artist info.");
      HttpResponse response = httpGet(trackUrl);
      InputStream inputStream = getHttpInputStream(response, "getTrackData.xml");
      wscache.writeTrackData(inputStream, songId);
      track = wscache.getTrackData(songId);
      closeConnection(response);
    }
    // Album art is requested on every call with download set, whether or not the track data came
    // from the cache.
    if (download) {
      String artFile = getAlbumArtFile(track.getAlbumId(), size, null);
      track.setArtFile(artFile);
    }
    return track;
  }
}
