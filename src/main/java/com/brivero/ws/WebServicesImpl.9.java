package com.brivero.ws;

import com.brivero.global.Constants;
import com.brivero.global.Global;
import com.brivero.mobile.util.Log;
import com.brivero.platform.settings.PlatformSettings;
import com.brivero.sdk.Recommendation;
import com.brivero.sdk.SocialNetwork;
import com.brivero.sdk.playable.Album;
import com.brivero.sdk.playable.Playlist;
import com.brivero.sdk.playable.PlaylistNode;
import com.brivero.sdk.playable.SearchResult;
import com.brivero.sdk.playable.Station;
import com.brivero.sdk.playable.Track;
import com.brivero.sdk.ws.Preset;
import com.brivero.sdk.ws.SimpleSettings;
import com.brivero.upgrade.InfoResponse;
import com.brivero.utils.AppUtils;
import com.brivero.utils.FileUtils;
import com.brivero.utils.PathUtils;
import com.brivero.utils.StrUtils;
import com.brivero.utils.StreamUtils;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.SAXParser;
import org.apache.http.HttpResponse;

/**
 * Builds request URLs from templates whose %NAME% placeholders are filled by expandUrl and
 * expandVar, issues GET requests, and parses the XML replies with SAX handlers.
 */
public class WebServicesImpl implements WebServices {
  /**
   * All logging flags default to false, and every log call below is guarded by one of them.
   */
  protected static Log log;
  protected static boolean LOGGING_DEBUG = false;
  protected static boolean LOGGING_ERROR = false;
  protected static boolean LOGGING_INFO = false;
  protected static boolean LOGGING_SECRET = false;

  /** XML parser */
  private SAXParser parser;
  /**
   * Extra request headers, created on first use.
   */
  private Map<String, String> headers;
  /**
   * Token for the BBI-AUTHORIZATION header. It is fetched by fetchWSToken when first needed and
   * kept for the life of the instance.
   */
  private String mWSToken;

  @Override
  public Playlist getPlaylist(String playlistId, boolean downloadArt) throws HttpException, Exception {
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/%PLAYLISTID%");
    url = expandVar(url, "%PLAYLISTID%", playlistId, false);

    HttpResponse fullResponse = httpGet(url);

    ParsePlaylist parseHandler = new ParsePlaylist();
    parse(this.parser, fullResponse, null, url, parseHandler, "getPlaylist.xml", true);

    Playlist playlist = parseHandler.getPlaylist();
    // Art is fetched here with the id the parser returned, before the next line overwrites it with
    // the requested id. The cached file name therefore follows the server's id.
    playlist.setArtFile(getPlaylistArtFile(playlist.getId(), playlist.artUrl, playlist.getCacheToken()));
    playlist.setId(playlistId);
    closeConnection(fullResponse);

    // With downloadArt, art is fetched again keyed by the requested id, so the art path set on the
    // playlist matches the id the caller passed.
    if (downloadArt) {
      if (playlist != null) {
        String artFile = getPlaylistArtFile(playlistId, playlist.artUrl, playlist.getCacheToken());
        playlist.setArtFile(artFile);
      }
    }

    return playlist;
  }

  @Override
  public String getPlaylistArtFile(String playlistId, String playlistArtUrl, String cacheToken) throws HttpException, Exception {
    // This path is returned even when there is no art URL and nothing is downloaded, so the file
    // it names may not exist.
    String artFile = PathUtils.add(Global.getCachePlaylistDir(), playlistId + ".scd");

    if (!StrUtils.safeEmpty(playlistArtUrl)) {
      if (LOGGING_DEBUG) {
        log.debug("getPlaylist: playlistArtUrl: " + playlistArtUrl);
      }

      if (!playlistArtUrl.startsWith("http://")) {
        int artistId = StrUtils.safeParseInt(playlistArtUrl, -1);
        if (LOGGING_DEBUG) {
          log.debug("getPlaylist: artistId: " + artistId);
        }

        if (artistId > 0) {
          if (LOGGING_DEBUG) {
            log.debug("getPlaylist: artist id pull.");
          }
          playlistArtUrl = getArtistArtUrl(artistId, cacheToken);
        } else {
          if (LOGGING_DEBUG) {
            log.debug("getPlaylist: custom image upload");
          }
          playlistArtUrl = getImageFileOnServer(playlistId, playlistArtUrl);
        }
      }

      // The placeholder is appended as a last path segment and filled by expandAltClientBehavior
      // before the download.
      StringBuffer buffer = new StringBuffer();
      buffer.append(playlistArtUrl);
      buffer.append("/%ALTCLIENTBEHAVIOR%");

      playlistArtUrl = expandAltClientBehavior(buffer.toString());
      if (LOGGING_DEBUG) {
        log.debug("getPlaylist: " + playlistId + ", artfile: " + artFile + ", arturl: " + playlistArtUrl);
      }
      getFile(artFile, playlistArtUrl, null, true, null);
    }
    return artFile;
  }

  @Override
  public List<PlaylistNode> getPlaylistList() throws com.brivero.ws.WebServices.HttpException, Exception {
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/playlists/%ACCOUNTID%");
    HttpResponse fullResponse = httpGet(url);

    ParsePlaylistList parseHandler = new ParsePlaylistList();
    parse(this.parser, fullResponse, null, url, parseHandler, "getPlaylistList.xml", true);
    List<PlaylistNode> list = parseHandler.getPlaylistList();

    for (PlaylistNode node : list) {
      String playlistArtFile = PathUtils.add(Global.getCachePlaylistDir(), node.playlistId + ".scd");
      // Only art already cached by an earlier getPlaylistArtFile call is attached; listing
      // downloads nothing.
      if (FileUtils.safeExists(playlistArtFile)) {
        node.image = playlistArtFile;
      }
    }
    closeConnection(fullResponse);
    return list;
  }

  @Override
  public String getPlaylistStation(String playlistId) throws HttpException, Exception {
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/stationbuilder?pl=%SEARCHID%");
    url = expandVar(url, "%SEARCHID%", playlistId, false);
    if (LOGGING_SECRET) {
      log.debug("build album station: " + url);
    }

    HttpResponse fullResponse = httpGet(url);

    ParseStationBuilder parseHandler = new ParseStationBuilder();
    parse(this.parser, fullResponse, null, url, parseHandler, "getPlaylistStation.xml", true);
    closeConnection(fullResponse);
    return parseHandler.getStationId();
  }

  @Override
  public List<Preset> getPresets() throws com.brivero.ws.WebServices.HttpException, Exception {
    String cachedeviceId = AppUtils.getCacheDeviceId();
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/devicepresets/%ACCOUNTID%/%CACHEDEVICEID%");
    url = expandVar(url, "%CACHEDEVICEID%", cachedeviceId);

    HttpResponse fullResponse = httpGet(url);

    // Save the response to the cached list file, then parse it from there.
    String cachedListFile = Global.getCachedListFile();
    StreamUtils.copy(fullResponse.getEntity().getContent(), new FileOutputStream(cachedListFile));

    ParsePresets parseHandler = new ParsePresets();
    // The entity content was consumed by the copy above, so parsing reads the saved file instead.
    FileInputStream input = new FileInputStream(cachedListFile);
    parse(this.parser, fullResponse, input, url, parseHandler, "presets.xml", true);
    FileUtils.safeClose(input);

    List<Preset> list = parseHandler.getPresets();
    closeConnection(fullResponse);
    return list;
  }

  @Override
  public Recommendation getRecommendations(String recommendationsFile) throws HttpException, Exception {
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/xslte/feeds/recommended?acctId=%ACCOUNTID%&client=%CLIENTID%&desc=true");
    HttpResponse fullResponse = null;
    InputStream content = null;
    FileOutputStream output = null;
    FileInputStream input = null;

    try {
      fullResponse = httpGet(url);
      content = fullResponse.getEntity().getContent();
      output = new FileOutputStream(recommendationsFile);
      StreamUtils.copy(content, output);
      // Closing the output first makes sure all copied bytes are in the file before it is reopened
      // for reading.
      FileUtils.safeClose(output);
      input = new FileInputStream(recommendationsFile);
      return (Recommendation) new ParseRecommendations().parse(input);
    } finally {
      closeConnection(fullResponse);
      FileUtils.safeClose(input);
    }
  }

  @Override
  public Playlist getSEOPlaylist(String seoPath) throws HttpException, Exception {
    // seoPath must contain a '/'; without one indexOf returns -1 and substring throws. For
    // example, "album/_/Artist/Title" gives searchFor "album" and the query "_/Artist/Title".
    String searchFor = seoPath.substring(0, seoPath.indexOf('/'));
    String searchQuery = seoPath.substring(seoPath.indexOf('/') + 1);

    // Just encode the part after _/
    if (searchQuery.startsWith("_/")) {
      // Only the text after the leading "_/" is encoded, so that marker reaches the server
      // unchanged. The "%2F" step below then restores the slashes inside the encoded part.
      String encodeablePart = searchQuery.substring(0, 2) + StrUtils.safeUrlArg(searchQuery.substring(2));
      searchQuery = encodeablePart;
    } else {
      searchQuery = StrUtils.safeUrlArg(searchQuery);
    }

    // Unencode in the following special cases:
    // - /
    searchQuery = searchQuery.replaceAll("%2F", "/");
    // replaceAll takes a regex, but neither pattern has metacharacters, so both match literally.
    // This collapses "/_/" inside the path to "/"; the leading "_/" has no slash before it and
    // survives.
    searchQuery = searchQuery.replaceAll("/_/", "/");

    // Try to find a result based on the seo search.
    try {
      String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/search/seo.do?maxResults=1&searchFor=%SEARCHFOR%" +
          "&query=%SEARCHQUERY%&minSimilarity=1&site=%SITEID%");
      url = expandVar(url, "%SEARCHFOR%", searchFor);
      // Plain replace inserts the query exactly as encoded above, with no further processing.
      url = url.replace("%SEARCHQUERY%", searchQuery);
      HttpResponse fullResponse = httpGet(url);

      if (LOGGING_DEBUG) {
        log.debug("seo: " + url);
      }

      ParseSEOPlaylist parseHandler = new ParseSEOPlaylist(this);
      parse(this.parser, fullResponse, null, url, parseHandler, "parseSEOPlaylist.xml", true);

      closeConnection(fullResponse);

      Playlist playlist = parseHandler.getPlaylist();

      if (playlist == null || playlist.getObjects().size() == 0) {
        // An empty SEO result is thrown so it lands in the catch below. Any failure of the SEO
        // request lands there too, and both fall through to the regular search.
        throw new Exception();
      }

      return parseHandler.getPlaylist();
    }
    // If no result found based on SEO search, try the normal search.
    catch (Exception e) {
      if (LOGGING_INFO) {
        log.info("seo: seo search failed, now trying regular search!");
      }
    }

    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/search/search.do?searchFor=%SEARCHFOR%&includeFilter=" +
        "%INCLUDEFILTER%&query=%SEARCHTEXT%&maxResults=%MAXRESULTS%&territory=%TERRITORY%&site=%SITEID%");
    url = url.replace("%SEARCHTEXT%", searchQuery);
    url = expandVar(url, "%SEARCHFOR%", "album,song", false);
    url = expandVar(url, "%INCLUDEFILTER%", "data", false);
    url = expandVar(url, "%MAXRESULTS%", "10");
    url += "&explicit=";
    url += AppUtils.getExplicit() ? "1" : "0";

    HttpResponse fullResponse = httpGet(url);

    ParseSearchResults parseHandler = new ParseSearchResults();
    parse(this.parser, fullResponse, null, url, parseHandler, "parseSearchResults.xml", true);
    closeConnection(fullResponse);

    // Up to 10 results may come back, but only the first is used. The method returns null when
    // there are none, or when the first is neither an album nor a song.
    List<SearchResult> results = parseHandler.getSearchResults();
    if (results == null || results.size() == 0) {
      return null;
    }

    SearchResult result = results.get(0);
    if (result.type.compareTo("album") == 0) {
      AppUtils.toast("Loading album...");

      // A missing or non-numeric id becomes 0.
      Album album = getAlbum(StrUtils.safeParseInt(result.attributes.get("id"), 0), false, 0);

      Playlist playlist = new Playlist();
      playlist.setName(album.getName());
      playlist.setDescription(album.getReviewText());
      playlist.setPlaylistType(Playlist.PlaylistType.ALBUM);
      playlist.getTracks().addAll(album.getTracks());
      return playlist;
    } else if (result.type.compareTo("song") == 0) {
      Track track = getTrack(StrUtils.safeParseInt(result.attributes.get("id"), 0), 0, false, 0);

      Playlist playlist = new Playlist();
      playlist.setName(track.getName());
      playlist.setDescription(track.copyright);
      playlist.setPlaylistType(Playlist.PlaylistType.PLAYLIST);
      playlist.getTracks().add(track);
      return playlist;
    }

    return null;
  }

  @Override
  public Station getSEOStation(String seoPath) throws HttpException, Exception {
    String searchFor = seoPath.substring(0, seoPath.indexOf('/'));
    String searchQuery = seoPath.substring(seoPath.indexOf('/') + 1);

    // Everything from '?' onward is dropped so query parameters carried in the path are not part
    // of the search text.
    if (searchQuery.contains("?")) {
      searchQuery = searchQuery.substring(0, searchQuery.indexOf('?'));
    }

    // Just encode the part after _/
    if (searchQuery.startsWith("_/")) {
      String encodeablePart = searchQuery.substring(0, 2) + StrUtils.safeUrlArg(searchQuery.substring(2));
      searchQuery = encodeablePart;
    } else {
      searchQuery = StrUtils.safeUrlArg(searchQuery);
    }

    // Unencode in the following special cases:
    // - /
    searchQuery = searchQuery.replaceAll("%2F", "/");
    searchQuery = searchQuery.replaceAll("/_/", "/");

    // Try to find a result based on the seo search.
    try {
      String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/search/seo.do?maxResults=1&searchFor=%SEARCHFOR%" +
          "&query=%SEARCHQUERY%&minSimilarity=1&site=%SITEID%");
      url = expandVar(url, "%SEARCHFOR%", searchFor);
      url = url.replace("%SEARCHQUERY%", searchQuery);
      HttpResponse fullResponse = httpGet(url);

      if (LOGGING_DEBUG) {
        log.debug("seo: " + url);
      }

      ParseSEOStation parseHandler = new ParseSEOStation(this);
      parse(this.parser, fullResponse, null, url, parseHandler, "parseSEOStation.xml", true);

      closeConnection(fullResponse);

      if (StrUtils.safeEmpty(parseHandler.getStationName()) ||
          StrUtils.safeEmpty(parseHandler.getStationURI())) {
        throw new Exception();
      }

      Station station = new Station();
      station.setName(parseHandler.getStationName());
      station.setId(parseHandler.getStationURI());
      return station;
    }
    // If no result found based on SEO search, try the normal search.
    catch (Exception e) {
      if (LOGGING_INFO) {
        log.info("seo: seo search failed, now trying regular search!");
      }
    }

    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/search/search.do?searchFor=%SEARCHFOR%&includeFilter=" +
        "%INCLUDEFILTER%&query=%SEARCHTEXT%&maxResults=%MAXRESULTS%&territory=%TERRITORY%&site=%SITEID%");
    url = url.replace("%SEARCHTEXT%", searchQuery);
    url = expandVar(url, "%SEARCHFOR%", "station,artist,album,song", false);
    url = expandVar(url, "%INCLUDEFILTER%", "data", false);
    url = expandVar(url, "%MAXRESULTS%", "10");
    url += "&explicit=";
    url += AppUtils.getExplicit() ? "1" : "0";

    HttpResponse fullResponse = httpGet(url);

    ParseSearchResults parseHandler = new ParseSearchResults();
    parse(this.parser, fullResponse, null, url, parseHandler, "parseSearchResults.xml", true);
    closeConnection(fullResponse);

    List<SearchResult> results = parseHandler.getSearchResults();
    if (results == null || results.size() == 0) {
      return null;
    }

    SearchResult result = results.get(0);

    if (result.type.compareTo("station") == 0) {
      String stationId = result.attributes.get("id");
      Station station = new Station();
      station.setName(result.attributes.get("name"));
      // Station results get an id of the form "stations/<accountId>/<id>". Artist, album and song
      // results get a station id built by a further request.
      station.setId("stations/" + AppUtils.getAccountId() + "/" + stationId);
      return station;
    } else if (result.type.compareTo("artist") == 0) {
      int artistId = StrUtils.safeParseInt(result.attributes.get("id"), 0);

      Station station = new Station();
      station.setName(result.attributes.get("name"));
      station.setId(getArtistStation(artistId));
      return station;
    } else if (result.type.compareTo("album") == 0) {
      int albumId = StrUtils.safeParseInt(result.attributes.get("id"), 0);

      Station station = new Station();
      station.setName(result.attributes.get("name"));
      station.setId(getAlbumStation(albumId));
      return station;
    } else if (result.type.compareTo("song") == 0) {
      int titleId = StrUtils.safeParseInt(result.attributes.get("id"), 0);

      Station station = new Station();
      station.setName(result.attributes.get("name"));
      // Song stations are built from the title id alone, with the other two ids passed as 0.
      station.setId(getTitleStation(0, 0, titleId));
      return station;
    }

    return null;
  }

  @Override
  public String getSearchMusic(String query) throws HttpException, Exception {
    InfoResponse info = getMobileIdInfo();

    // getMobileIdInfo must return info first, and that info must allow buying songs.
    if (info == null) {
      throw new Exception("Must get device info prior to making this call");
    }
    if (!info.getSupportsBuySong()) {
      throw new Exception("Brivero Music Store is not supported");
    }

    String partner = info.getPartner();
    String mobileId = info.getMobileId();

    StringBuffer buffer = new StringBuffer();
    buffer.append("http://%STORE_DOMAIN%/store/api/");
    buffer.append("musicstore/MusicStore.do");
    buffer.append("?account=" + AppUtils.getAccountId());
    buffer.append("&partner=" + partner);
    buffer.append("&msisdn=" + mobileId);
    buffer.append("&client=" + (String) Constants.BRIVERO_CLIENT.get());
    buffer.append("&api=embedded");
    buffer.append("&query=" + query);

    if (headers == null) {
      headers = new HashMap<String, String>();
    }

    // The authorization header is added only in production. The token is fetched on the first such
    // call and reused afterwards.
    if (Domains.isProductionEnvironment()) {
      if (mWSToken == null) {
        fetchWSToken(false);
      }
      headers.put("BBI-AUTHORIZATION", mWSToken);
    }

    HttpResponse response = httpGet(expandUrl(buffer.toString()));

    // The map is emptied right after the request so the authorization header is not sent with
    // later requests from this instance.
    headers.clear();

    String result = TextHelper.getText(response);
    closeConnection(response);
    return result;
  }

  @Override
  public String getServerTime() throws HttpException, Exception {
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/time");

    HttpResponse fullResponse = httpGet(url);

    ParseServerTime parseHandler = new ParseServerTime();
    InputStream content = fullResponse.getEntity().getContent();
    parse(this.parser, fullResponse, content, url, parseHandler, "serverTime.xml", true);

    closeConnection(fullResponse);
    // The parsed long is returned as a decimal string.
    return Long.toString(parseHandler.getServerTime());
  }

  @Override
  public SimpleSettings getSimpleSettings() throws HttpException, Exception {
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/player/simplesettings");
    String webServicesSettingsFile = Global.getWebServicesSettingsFile();

    PlatformSettings platform = new PlatformSettings();
    SimpleSettings settings = new SimpleSettings();

    // The last-modified time of the server settings is kept in platform settings. When it is
    // missing but a cached settings file exists, it is recovered from that file.
    String lmtime = platform.getString("serverSettingsLmTime", "");
    if (StrUtils.safeEmpty(lmtime) && FileUtils.safeExists(webServicesSettingsFile)) {
      try {
        // Get the old LMTime.
        FileInputStream input = new FileInputStream(webServicesSettingsFile);
        // skip XML declaration.
        while (input.read() != '\n') {
        }
        // Parsing starts just after the first newline, which is where the XML declaration is
        // expected to end.
        ParseSettings parseHandler = new ParseSettings();
        parse(this.parser, null, input, url, parseHandler, "getSettings.xml", true);
        FileUtils.safeClose(input);
        settings = parseHandler.getServerSettings();
        lmtime = parseHandler.getLmtime();
        platform.setString("serverSettingsLmTime", lmtime);
      } catch (Exception e) {
        e.printStackTrace();
        // On any failure the stored time is dropped and an empty one is passed to getFile below
        // instead of a possibly bad cached value.
        platform.remove("serverSettingsLmTime");
        lmtime = "";
      }
    }

    ParseSettings parseHandler = null;
    FileInputStream input = null;
    try {
      parseHandler = new ParseSettings();
      // Posts the settings request with lmtime and writes the response over the cached settings
      // file.
      getFile(webServicesSettingsFile, url, getSettingsPostXml(), false, lmtime);
      input = new FileInputStream(webServicesSettingsFile);

      // skip XML declaration.
      while (input.read() != '\n') {
      }

      parse(this.parser, null, input, url, parseHandler, "getSettings.xml", true);
      FileUtils.safeClose(input);

      return parseHandler.getServerSettings();
    } catch (HttpException e) {
      e.printStackTrace();
      if (e.getStatusCode() == 304) {
        AppUtils.toast("unable to get settings file");
        settings.changed = false;
      }

      return getSettingsDefault();
    }
  }

  @Deprecated
  @Override
  public List<SocialNetwork> getSocialNetworks() throws HttpException, Exception {
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/snmessage/%ACCOUNTID%");
    HttpResponse fullResponse = httpGet(url);

    if (LOGGING_DEBUG) {
      log.debug("response: " + fullResponse);
    }
    if (LOGGING_DEBUG) {
      log.debug("status code: " + fullResponse.getStatusLine().getStatusCode());
    }

    List<SocialNetwork> networks = null;

    // networks stays null unless the status is 200.
    if (fullResponse != null && fullResponse.getStatusLine().getStatusCode() == 200) {
      String socialSettingsFile = Global.getSocialNetworkSettingsFile();
      if (LOGGING_DEBUG) {
        log.debug("network settings file: " + socialSettingsFile);
      }
      FileOutputStream fs = new FileOutputStream(socialSettingsFile);
      StreamUtils.copy(fullResponse.getEntity().getContent(), fs);
      FileUtils.safeClose(fs);

      if (LOGGING_DEBUG) {
        log.debug("done copying stream to file.");
      }
      ParseSocialNetworkStatus parseHandler = new ParseSocialNetworkStatus();
      FileInputStream stream = null;
      try {
        stream = new FileInputStream(socialSettingsFile);
        parse(this.parser, fullResponse, stream, url, parseHandler, "getSocialNetworks.xml", true);
        FileUtils.safeClose(stream);
      } catch (Exception e) {
        if (LOGGING_ERROR) {
          log.error("exception parsing social network settings: " + e.getMessage());
        }

        String str = StrUtils.getLoggableString(FileUtils.getFileAsString(socialSettingsFile));

        if (LOGGING_ERROR) {
          log.error("social network settings xml: \n" + str);
        }
      }

      networks = parseHandler.getSocialNetworks();
      if (LOGGING_DEBUG) {
        log.debug("networks loaded: " + networks);
      }
      if (LOGGING_DEBUG) {
        log.debug("networks: size: " + networks.size());
      }
    }

    closeConnection(fullResponse);
    return networks;
  }

  @Override
  public Station getSportsStation(String coreEntityId, boolean getImage) throws HttpException, Exception {
    String url = expandUrl("%PROTOCOL%://%PLAYER_DOMAIN%/wsv1/news/EspnSports/%ACCOUNTID%/%COREID%");

    // The entity id string is reduced to an integer core id before it goes into the URL.
    url = expandVar(url, "%COREID%", Integer.toString(AppUtils.getEntityCoreId(coreEntityId)), false);

    if (LOGGING_DEBUG) {
      log.debug("building sports talk station: " + url);
    }
    HttpResponse fullResponse = httpGet(url);

    ParseSportsStation parseHandler = new ParseSportsStation();
    parse(this.parser, fullResponse, null, url, parseHandler, "sportsStation.xml", true);

    Station station = parseHandler.getStation();

    if (getImage) {
      station.setArtFile(getStationArt(coreEntityId, 0, 383, null));
    }

    closeConnection(fullResponse);
    return station;
  }
}
