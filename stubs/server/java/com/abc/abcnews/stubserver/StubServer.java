package com.abc.abcnews.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every server the app reads from: the app's own feed servers (main config, section,
 * article, live-bar, search, podcast feeds), the video platform's web services (its config, the
 * Pluto menu/layouts/modules, geolocation, entitlement, presentation), Adobe Pass (requestor
 * config, MVPD sign-in page, authentication token, authorization, logout), the Uplynk session
 * ping and the live radio's web services ({@link #radioDomain()}). It listens on 127.0.0.1 only.
 * A request sent to it as to an HTTP proxy, for a host that the app names (the absolute URL in the
 * request line), is answered by its path, as a direct one.
 *
 * <p>Files come from a data folder; in every text file the text {@code {base}} is replaced by
 * {@link #baseUrl()}, so every URL the app follows leads back here. A request path {@code /a/b}
 * is answered, in this order, by:
 * <ol>
 * <li>the file given to {@link #route(String, String)} for that path;</li>
 * <li>a file in {@code a/b/} named after a value the request carries (query, form or JSON body
 *     field, in request order; a URL value counts by its last path segment), e.g.
 *     {@code /feeds/article?id=10001} -> {@code feeds/article/10001.json};</li>
 * <li>the file {@code a/b} itself, or a file {@code a/b.*};</li>
 * <li>{@code a/b/index.*}.</li>
 * </ol>
 * Names match without extension, case, '_' and '-'. A variant is chosen with the query parameter
 * {@code variant} or the header {@code X-Stub-Variant}: a file {@code name~variant.ext} is then
 * preferred to {@code name.ext} at each step (e.g. {@code geo/location~blocked.json}).
 *
 * <p>The Adobe Pass endpoints ({@code /adobe/api/v1/...}) and the Uplynk ping
 * ({@code /uplynk/session/ping/...}) are computed: credentials are checked against
 * {@code adobe/users.json}, sign-ins are kept in memory per requestor and device with a time to
 * live. Search, topic and alert-tag names are computed from the stories in {@code feeds/article}, and
 * entitlement checks the authorization token issued here (see {@code compute}).
 * The video platform's telemetry ({@code POST /telemetry}) and the Google Now cards backend
 * ({@code /googlenow/...}) are kept in memory too.
 */
public class StubServer {
    public static final int DEFAULT_PORT = 8089;
    public static final String HOST = "127.0.0.1";
    private static final String DATA_DIR = "stubs/server/data";
    private static final String ADOBE = "/adobe/api/v1/";
    private static final String PING = "/uplynk/session/ping/";
    private static final long UPLYNK_PING_INTERVAL_SECONDS = 10;
    private static final String RADIO = "/wsv1/";
    /** The radio port's certificate and key (for 127.0.0.1), also the trust store that takes it. */
    public static final String RADIO_TLS = "radio/tls.p12";
    public static final String RADIO_TLS_PASSWORD = "stubradio";
    private static final String TELEMETRY = "/telemetry";
    private static final String GOOGLE_NOW = "/googlenow/";

    private final int requestedPort;
    private final Path dataDir;
    private final Map<String, String> routes = new ConcurrentHashMap<>();
    /** Signed-in devices, keyed by requestor id and device id. */
    private final Map<String, Authentication> authentications = new ConcurrentHashMap<>();
    /** Authorization tokens issued, as requestor, MVPD, resource and expiry. */
    private final Map<String, Boolean> authorizations = new ConcurrentHashMap<>();
    private volatile long authenticationTtlMillis = 24L * 60 * 60 * 1000;
    private volatile long authorizationTtlMillis = 60L * 60 * 1000;
    private volatile boolean verbose;
    /** Telemetry events received, one JSON object each ({"name": {...}}), in arrival order. */
    private final List<String> telemetryEvents = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Google Now cards backend: the users whose credentials were added, and the activities recorded for them. */
    private final java.util.Set<String> googleNowUsers = ConcurrentHashMap.newKeySet();
    private final List<String> googleNowActivities = new java.util.concurrent.CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    /** Radio accounts handed out by the anonymous login: account id to web-service token. */
    private final Map<String, String> radioAccounts = new ConcurrentHashMap<>();
    /** Tracks handed out so far per radio account and station. */
    private final Map<String, AtomicInteger> radioPlays = new ConcurrentHashMap<>();
    /** Skips used so far per radio account and station, of the number its data file gives ({@code "skips"}). */
    private final Map<String, AtomicInteger> radioSkips = new ConcurrentHashMap<>();
    private ServerSocket radioPort;
    private HttpsServer radioTls;

    public StubServer(int port, Path dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir.toAbsolutePath().normalize();
    }

    public StubServer(int port) {
        this(port, defaultDataDir());
    }

    /** The data folder of the project: {@code stubs/server/data} under the working directory or a parent of it. */
    public static Path defaultDataDir() {
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path data = dir.resolve(DATA_DIR);
            if (Files.isDirectory(data)) {
                return data;
            }
        }
        throw new IllegalStateException("No " + DATA_DIR + " above " + Paths.get("").toAbsolutePath());
    }

    public synchronized StubServer start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), requestedPort), 0);
            server.createContext("/", this::handle);
            executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);
            server.start();
        }
        return this;
    }

    public synchronized void stop() {
        if (radioPort != null) {
            try {
                radioPort.close();
            } catch (IOException ignored) {
            }
            radioPort = null;
            radioTls.stop(0);
        }
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** e.g. "http://127.0.0.1:8089" (the bound port, when started on port 0). */
    public String baseUrl() {
        int port = server != null ? server.getAddress().getPort() : requestedPort;
        return "http://" + HOST + ":" + port;
    }

    /** Answers requests for {@code path} with {@code dataFile} (relative to the data folder) until {@link #clearRoutes()}. */
    public void route(String path, String dataFile) {
        routes.put(path, dataFile);
    }

    public void clearRoutes() {
        routes.clear();
    }

    /** How long an Adobe Pass sign-in lasts. */
    public void setAuthenticationTtl(long millis) {
        authenticationTtlMillis = millis;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** The telemetry events posted so far, each as its JSON text. */
    public List<String> telemetryEvents() {
        return new ArrayList<>(telemetryEvents);
    }

    /** The Google Now activities recorded so far, each as "userID activityName". */
    public List<String> googleNowActivities() {
        return new ArrayList<>(googleNowActivities);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer stub = args.length > 1 ? new StubServer(port, Paths.get(args[1])) : new StubServer(port);
        stub.setVerbose(true);
        stub.start();
        System.out.println("server: serving " + stub.dataDir + " at " + stub.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        int status = 500;
        try {
            Request request = new Request(exchange);
            if (request.path.startsWith(ADOBE)) {
                status = adobe(request);
            } else if (request.path.startsWith(PING)) {
                status = uplynkPing(request);
            } else if (request.path.startsWith(RADIO)) {
                status = radio(request);
            } else if (request.path.equals(TELEMETRY) && request.method.equals("POST")) {
                status = telemetry(request);
            } else if (request.path.startsWith(GOOGLE_NOW)) {
                status = googleNow(request);
            } else {
                status = file(request);
            }
        } catch (IOException clientGone) {
            // The app closed the connection before the answer was written (a screen that went away).
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", ("Stub server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            if (verbose) {
                System.out.println("server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
            }
            exchange.close();
        }
    }

    private int file(Request request) throws IOException {
        Integer computed = routes.containsKey(request.path) ? null : compute(request);
        if (computed != null) {
            return computed;
        }
        Path file = resolve(request);
        if (file == null) {
            return sendJson(request.exchange, 404, "{\"message\":\"Not found: " + jsonEscape(request.path) + "\"}");
        }
        String name = file.getFileName().toString();
        String type = contentType(name);
        byte[] body = isText(type) ? read(file).getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file);
        return send(request.exchange, 200, type, body);
    }

    /** The data file answering a request, or null. */
    Path resolve(Request request) {
        String routed = routes.get(request.path);
        if (routed != null) {
            Path file = dataDir.resolve(routed).normalize();
            return file.startsWith(dataDir) && Files.isRegularFile(file) ? file : null;
        }
        String rel = request.path.replaceAll("^/+|/+$", "");
        if (rel.contains("..")) {
            return null;
        }
        Path dir = rel.isEmpty() ? dataDir : dataDir.resolve(rel);
        for (String id : request.ids()) {
            Path file = find(dir, id, request.variant);
            if (file != null) {
                return file;
            }
        }
        if (!rel.isEmpty()) {
            Path file = find(dir.getParent(), dir.getFileName().toString(), request.variant);
            if (file != null) {
                return file;
            }
        }
        return find(dir, "index", request.variant);
    }

    /** A file in {@code dir} named {@code name} (with or without extension, '~variant' preferred). */
    private static Path find(Path dir, String name, String variant) {
        if (dir == null || !Files.isDirectory(dir)) {
            return null;
        }
        List<String> wanted = new ArrayList<>();
        if (variant != null) {
            wanted.add(normalize(name + "~" + variant));
            wanted.add(normalize(stripExtension(name) + "~" + variant));
        }
        wanted.add(normalize(name));
        try (Stream<Path> files = Files.list(dir)) {
            List<Path> list = new ArrayList<>();
            files.filter(Files::isRegularFile).sorted().forEach(list::add);
            for (String want : wanted) {
                for (Path file : list) {
                    String fileName = file.getFileName().toString();
                    if (normalize(fileName).equals(want) || normalize(stripExtension(fileName)).equals(want)) {
                        return file;
                    }
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String normalize(String name) {
        return name.toLowerCase(Locale.US).replace("_", "").replace("-", "");
    }

    // ---------------------------------------------------------------- Adobe Pass

    private int adobe(Request request) throws IOException {
        String endpoint = request.path.substring(ADOBE.length());
        String method = request.method;
        if (endpoint.startsWith("config/") && method.equals("GET")) {
            return adobeConfig(request, endpoint.substring("config/".length()));
        } else if (endpoint.equals("authenticate") && method.equals("GET")) {
            return loginPage(request);
        } else if (endpoint.equals("authenticate") && method.equals("POST")) {
            return signIn(request);
        } else if (endpoint.equals("tokens/authn") && method.equals("GET")) {
            return authenticationToken(request);
        } else if (endpoint.equals("authorize") && method.equals("GET")) {
            return authorize(request);
        } else if (endpoint.equals("logout") && (method.equals("DELETE") || method.equals("GET"))) {
            // DELETE from the SDK; GET when the logout URL is opened in a web view, which then goes on to redirect_url.
            authentications.remove(key(request.param("requestor_id"), request.param("device_id")));
            String redirectUrl = request.param("redirect_url");
            if (method.equals("GET") && redirectUrl != null) {
                request.exchange.getResponseHeaders().set("Location", redirectUrl);
                return send(request.exchange, 302, null, null);
            }
            return send(request.exchange, 204, null, null);
        }
        return sendJson(request.exchange, 404, "{\"message\":\"Unknown Adobe Pass endpoint\"}");
    }

    private Path requestorConfig(String requestorId) {
        if (requestorId == null || !requestorId.matches("[A-Za-z0-9_.-]+")) {
            return null;
        }
        Path file = dataDir.resolve("adobe/config/" + requestorId + ".json");
        return Files.isRegularFile(file) ? file : null;
    }

    private int adobeConfig(Request request, String requestorId) throws IOException {
        Path file = requestorConfig(requestorId);
        if (file == null) {
            return sendJson(request.exchange, 404, "{\"message\":\"Unknown requestor\"}");
        }
        return sendJson(request.exchange, 200, read(file));
    }

    /** The display name of MVPD {@code mvpdId} in the requestor's config, or null when the requestor does not offer it. */
    private String mvpdName(String requestorId, String mvpdId) throws IOException {
        Path file = requestorConfig(requestorId);
        if (file == null || mvpdId == null) {
            return null;
        }
        for (Map<String, String> mvpd : objects(read(file))) {
            if (mvpdId.equals(mvpd.get("id"))) {
                return mvpd.getOrDefault("displayName", mvpdId);
            }
        }
        return null;
    }

    private int loginPage(Request request) throws IOException {
        String mvpdName = mvpdName(request.param("requestor_id"), request.param("mso_id"));
        if (mvpdName == null || request.param("device_id") == null) {
            return send(request.exchange, 400, "text/html; charset=utf-8",
                    page("Sign-in unavailable", "<p>Unknown requestor or provider.</p>"));
        }
        return send(request.exchange, 200, "text/html; charset=utf-8",
                page("Sign in to " + html(mvpdName), loginForm(request)));
    }

    private int signIn(Request request) throws IOException {
        String requestorId = request.param("requestor_id");
        String mvpdId = request.param("mso_id");
        String deviceId = request.param("device_id");
        String redirectUrl = request.param("redirect_url");
        String userId = null;
        if (mvpdName(requestorId, mvpdId) != null && deviceId != null && redirectUrl != null) {
            userId = checkCredentials(mvpdId, request.param("username"), request.param("password"));
        }
        if (userId == null) {
            return send(request.exchange, 401, "text/html; charset=utf-8",
                    page("Sign-in failed", "<p>Sign-in failed: unknown user name or wrong password.</p>" + loginForm(request)));
        }
        authentications.put(key(requestorId, deviceId),
                new Authentication(userId, mvpdId, System.currentTimeMillis() + authenticationTtlMillis));
        request.exchange.getResponseHeaders().set("Location", redirectUrl);
        return send(request.exchange, 302, null, null);
    }

    /** The userId of the user with these credentials at this MVPD, or null. */
    private String checkCredentials(String mvpdId, String username, String password) throws IOException {
        if (username == null || password == null) {
            return null;
        }
        for (Map<String, String> user : objects(read(dataDir.resolve("adobe/users.json")))) {
            if (mvpdId.equals(user.get("mvpd")) && username.equals(user.get("username")) && password.equals(user.get("password"))) {
                return user.get("userId");
            }
        }
        return null;
    }

    private Authentication currentAuthentication(Request request) {
        String key = key(request.param("requestor_id"), request.param("device_id"));
        Authentication authentication = authentications.get(key);
        if (authentication != null && authentication.expires <= System.currentTimeMillis()) {
            authentications.remove(key, authentication);
            return null;
        }
        return authentication;
    }

    private int authenticationToken(Request request) throws IOException {
        Authentication authentication = currentAuthentication(request);
        if (authentication == null) {
            return sendJson(request.exchange, 404, "{\"message\":\"Not authenticated\"}");
        }
        return sendJson(request.exchange, 200, "{\"userId\":\"" + jsonEscape(authentication.userId) + "\",\"mvpd\":\""
                + jsonEscape(authentication.mvpd) + "\",\"expires\":" + authentication.expires + "}");
    }

    private int authorize(Request request) throws IOException {
        String resource = request.param("resource");
        if (resource == null || resource.isEmpty()) {
            return sendJson(request.exchange, 400, "{\"message\":\"No resource\"}");
        }
        Authentication authentication = currentAuthentication(request);
        if (authentication == null) {
            return sendJson(request.exchange, 403, "{\"message\":\"User not authenticated\"}");
        }
        long expires = Math.min(authentication.expires, System.currentTimeMillis() + authorizationTtlMillis);
        authorizations.put(authorizationKey(request.param("requestor_id"), authentication.mvpd, resourceId(resource), expires), true);
        return sendJson(request.exchange, 200, "{\"resource\":\"" + jsonEscape(resourceId(resource)) + "\",\"mvpd\":\""
                + jsonEscape(authentication.mvpd) + "\",\"expires\":" + expires + "}");
    }

    /** The resource id: the channel title of an MRSS resource, else the resource itself. */
    static String resourceId(String resource) {
        Matcher matcher = Pattern.compile("<channel>\\s*<title>(.*?)</title>", Pattern.DOTALL).matcher(resource);
        return matcher.find() ? matcher.group(1).trim() : resource;
    }

    private static String key(String requestorId, String deviceId) {
        return requestorId + "\n" + deviceId;
    }

    private static String loginForm(Request request) {
        StringBuilder form = new StringBuilder("<form method=\"POST\" action=\"" + ADOBE + "authenticate\">\n");
        for (String field : new String[] {"requestor_id", "mso_id", "device_id", "redirect_url"}) {
            String value = request.param(field);
            form.append("<input type=\"hidden\" name=\"").append(field).append("\" value=\"")
                    .append(html(value == null ? "" : value)).append("\"/>\n");
        }
        form.append("<label>User name <input type=\"text\" name=\"username\" id=\"username\"/></label>\n")
                .append("<label>Password <input type=\"password\" name=\"password\" id=\"password\"/></label>\n")
                .append("<button type=\"submit\" id=\"submit\">Sign in</button>\n</form>\n");
        return form.toString();
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n<h1>"
                + title + "</h1>\n" + body + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    private static final class Authentication {
        final String userId;
        final String mvpd;
        final long expires;

        Authentication(String userId, String mvpd, long expires) {
            this.userId = userId;
            this.mvpd = mvpd;
            this.expires = expires;
        }
    }

    // ---------------------------------------------------------------- Uplynk

    /** {@code /uplynk/session/ping/{sid}.json?v=1&pt=<s>[&ev=start|seek]}: the next ping is due at the next whole interval after pt. */
    private int uplynkPing(Request request) throws IOException {
        String sid = request.path.substring(PING.length());
        String pt = request.param("pt");
        if (!sid.matches("[A-Za-z0-9_-]+\\.json") || !"1".equals(request.param("v")) || pt == null) {
            return sendJson(request.exchange, 400, "{\"error\":\"bad ping\"}");
        }
        double position;
        try {
            position = Double.parseDouble(pt);
        } catch (NumberFormatException e) {
            return sendJson(request.exchange, 400, "{\"error\":\"bad pt\"}");
        }
        long next = ((long) Math.floor(Math.max(position, 0) / UPLYNK_PING_INTERVAL_SECONDS) + 1) * UPLYNK_PING_INTERVAL_SECONDS;
        return sendJson(request.exchange, 200, "{\"next_time\":" + next + "}");
    }

    // ---------------------------------------------------------------- answers computed from the request

    /** The answer of a service that works from the request (search, topic, alert tags, entitlement), or null to serve a file. */
    private Integer compute(Request request) throws IOException {
        switch (request.path) {
            case "/feeds/search":
                return search(request);
            case "/feeds/topic":
                return topic(request);
            case "/feeds/alerttags":
                return request.method.equals("POST") ? alertTags(request) : null;
            case "/entitlement/playmanifest":
            case "/entitlement/auth":
                return entitled(request) ? null : sendJson(request.exchange, 403, ENTITLEMENT_REFUSED);
            default:
                return null;
        }
    }

    private static final String ENTITLEMENT_REFUSED = "{\"entitlementData\":{\"errors\":{\"code\":\"E4003\",\"message\":"
            + "\"Not authorized: no valid authorization token\"}},\"entitlementErrors\":[{\"code\":\"E4003\",\"message\":"
            + "\"Not authorized: no valid authorization token\"}]}";

    /** The stories, videos and slideshows the feed server holds: every item of {@code feeds/article/*.json}. */
    private List<Map<String, Object>> articles() throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        List<Path> files = new ArrayList<>();
        try (Stream<Path> list = Files.list(dataDir.resolve("feeds/article"))) {
            list.filter(file -> file.toString().endsWith(".json")).sorted().forEach(files::add);
        }
        for (Path file : files) {
            for (Object channel : Json.array(Json.object(Json.parse(read(file))).get("channels"))) {
                for (Object item : Json.array(Json.object(channel).get("items"))) {
                    items.add(Json.object(item));
                }
            }
        }
        return items;
    }

    private static String text(Map<String, Object> item, String key) {
        Object value = item.get(key);
        return value == null ? "" : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }

    /** {@code ?q=<query>[&type=<dcTypes>]}: the items whose title or text holds the query, of one of the types; none gives an empty list. */
    private int search(Request request) throws IOException {
        String query = request.param("q") == null ? "" : request.param("q").trim().toLowerCase(Locale.US);
        String type = request.param("type");
        List<String> types = type == null ? null : Arrays.asList(type.trim().split("\\s+"));
        List<Object> found = new ArrayList<>();
        SimpleDateFormat feedDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss zzz", Locale.US);
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
        rfc822.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Map<String, Object> item : articles()) {
            String description = text(item, "description").replaceAll("</?(p|br|div)\\b[^>]*>", " ").replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
            String contentType = text(item, "abcn:contentType");
            String dcType = contentType.isEmpty() ? "" : contentType.substring(0, 1).toUpperCase(Locale.US) + contentType.substring(1);
            boolean holds = !query.isEmpty() && (text(item, "title").toLowerCase(Locale.US).contains(query)
                    || description.toLowerCase(Locale.US).contains(query));
            if (!holds || (types != null && !types.contains(dcType))) {
                continue;
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("guid", Collections.singletonMap("text", "abcnews-" + text(item, "id")));
            try {
                result.put("pubDate", rfc822.format(feedDate.parse(text(item, "pubDate"))));
            } catch (ParseException e) {
                result.put("pubDate", "");
            }
            result.put("title", text(item, "title"));
            result.put("description", description);
            result.put("link", text(item, "link"));
            result.put("category", Collections.singletonMap("text", text(item, "abcn:section")));
            result.put("dcType", dcType);
            result.put("dcRights", "ABC News");
            found.add(result);
        }
        return sendJson(request.exchange, 200, Json.write(Collections.singletonMap("item", found)));
    }

    /** {@code ?tag=<tag>}: the items that carry the tag (their slug); an unknown tag gives none. */
    private int topic(Request request) throws IOException {
        String tag = request.param("tag") == null ? "" : request.param("tag").trim();
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> item : articles()) {
            if (tag.isEmpty() || !text(item, "slug").equalsIgnoreCase(tag)) {
                continue;
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("datalink", text(item, "abcn:datalink"));
            entry.put("id", text(item, "id"));
            for (Object image : Json.array(item.get("abcn:images"))) {
                Map<String, Object> fields = Json.object(Json.object(image).get("abcn:image"));
                if (text(fields, "type").equals("thumbnail")) {
                    entry.put("image", text(fields, "url"));
                }
            }
            entry.put("pubDate", text(item, "pubDate"));
            entry.put("social-share-link", text(item, "social-share-link"));
            entry.put("title", text(item, "title"));
            entry.put("type", text(item, "abcn:contentType"));
            items.add(entry);
        }
        String name = tagName(tag);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("DisplayName", name == null ? tag : name);
        answer.put("AlertTag", tag);
        answer.put("Items", items);
        return sendJson(request.exchange, 200, Json.write(answer));
    }

    /** The display name of an alert tag: from the tag list {@code feeds/alerttags.json}, else from an item carrying it; null when unknown. */
    private String tagName(String tag) throws IOException {
        for (Object entry : Json.array(Json.object(Json.parse(read(dataDir.resolve("feeds/alerttags.json")))).get("alertTopic"))) {
            for (Map.Entry<String, Object> name : Json.object(entry).entrySet()) {
                if (name.getKey().equalsIgnoreCase(tag)) {
                    return String.valueOf(name.getValue());
                }
            }
        }
        for (Map<String, Object> item : articles()) {
            if (text(item, "slug").equalsIgnoreCase(tag) && !text(item, "alertTagDisplayName").isEmpty()) {
                return text(item, "alertTagDisplayName");
            }
        }
        return null;
    }

    /** {@code POST {"tags":[...]}}: the display names of the known tags posted, in their order. */
    private int alertTags(Request request) throws IOException {
        List<Object> names = new ArrayList<>();
        for (Object tag : Json.array(Json.object(Json.parse(request.body.isEmpty() ? "{}" : request.body)).get("tags"))) {
            String name = tag == null ? null : tagName(tag.toString());
            if (name != null) {
                names.add(Collections.singletonMap(tag.toString(), name));
            }
        }
        return sendJson(request.exchange, 200, Json.write(Collections.singletonMap("alertTopic", names)));
    }

    /**
     * Whether an entitlement request may have its media: media free to watch (its video's accessLevel 0), or a
     * request carrying an authorization token that the Adobe Pass endpoints here issued and that has not expired.
     */
    private boolean entitled(Request request) throws IOException {
        String mediaId = request.param("mediaId");
        if (mediaId != null && mediaId.matches("[A-Za-z0-9_-]+")) {
            Path video = dataDir.resolve("pluto/videoplayer/" + mediaId + ".json");
            if (Files.isRegularFile(video)) {
                for (Map.Entry<String, String> pair : pairs(read(video))) {
                    if (pair.getKey().equals("accessLevel")) {
                        if (pair.getValue().equals("0")) {
                            return true;
                        }
                        break;
                    }
                }
            }
        }
        String token = request.param("token");
        if (token == null) {
            return false;
        }
        String ttl = tokenField(token, "ttl");
        try {
            return ttl != null && Long.parseLong(ttl) > System.currentTimeMillis() && authorizations.containsKey(authorizationKey(
                    tokenField(token, "requestorID"), tokenField(token, "mvpdId"), tokenField(token, "resourceID"), Long.parseLong(ttl)));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The text of the element {@code <name>} of an Adobe Pass authorization token, or null. */
    private static String tokenField(String token, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(token);
        return matcher.find() ? matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&") : null;
    }

    private static String authorizationKey(String requestorId, String mvpd, String resource, long expires) {
        return requestorId + "\n" + mvpd + "\n" + resource + "\n" + expires;
    }

    // ---------------------------------------------------------------- radio

    /**
     * The radio web services' host, {@code 127.0.0.1:<port>}, for the radio SDK's {@code PLAYER_DOMAIN}
     * setting; the port opens on first call. The SDK signs in over https and plays over http on that
     * one host, so the port takes both: it passes each connection on to this server, or to an https side
     * of it with the certificate {@link #RADIO_TLS} when the connection opens with a TLS handshake.
     */
    public synchronized String radioDomain() throws Exception {
        if (radioPort == null) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(dataDir.resolve(RADIO_TLS))) {
                keys.load(in, RADIO_TLS_PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, RADIO_TLS_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            radioTls = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 0), 0);
            radioTls.setHttpsConfigurator(new HttpsConfigurator(tls));
            radioTls.createContext("/", this::handle);
            radioTls.setExecutor(executor);
            radioTls.start();
            ServerSocket port = new ServerSocket();
            port.setReuseAddress(true);  // a restarted server takes the port back while old connections close
            port.bind(new InetSocketAddress(InetAddress.getByName(HOST), requestedPort == 0 ? 0 : requestedPort + 1), 50);
            radioPort = port;
            executor.execute(() -> {
                while (!port.isClosed()) {
                    try {
                        Socket client = port.accept();
                        executor.execute(() -> relay(client));
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
        }
        return HOST + ":" + radioPort.getLocalPort();
    }

    /** Passes one connection of the radio port on to this server, or to its https side when it opens with a TLS handshake. */
    private void relay(Socket socket) {
        try (Socket client = socket) {
            int first = client.getInputStream().read();
            if (first < 0) {
                return;
            }
            try (Socket inner = new Socket(HOST, (first == 0x16 ? radioTls : server).getAddress().getPort())) {
                inner.getOutputStream().write(first);
                executor.execute(() -> {
                    pipe(client, inner);
                    try {
                        inner.shutdownOutput();
                    } catch (IOException ignored) {
                    }
                });
                pipe(inner, client);
            }
        } catch (IOException ignored) {
            // Either side hung up.
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * The radio web services the SDK calls: {@code auth/credential} (anonymous login: a new account,
     * its id Base64 in cookie A), {@code auth/wstoken2?aid=} (the account's token) and
     * {@code session/next2?aid=&sid=stations/<aid>/<n>} (the station's tracks in turn from
     * {@code radio/stations/<n>.json}, or the file routed for {@code /radio/stations/<n>}: the one to
     * play, which names the next in {@code upnext}, and the one on deck). A skip ({@code end=skip})
     * uses one of the skips the station's file gives; with none left it is refused and the track plays on.
     */
    private int radio(Request request) throws IOException {
        String endpoint = request.path.substring(RADIO.length());
        if (endpoint.equals("auth/credential")) {
            String accountId;
            do {
                accountId = String.valueOf(100000000 + new java.util.Random().nextInt(900000000));
            } while (radioAccounts.putIfAbsent(accountId, java.util.UUID.randomUUID().toString()) != null);
            request.exchange.getResponseHeaders().add("Set-Cookie",
                    "A=" + Base64.getEncoder().encodeToString(accountId.getBytes(StandardCharsets.UTF_8)) + "; Path=/");
            return send(request.exchange, 200, "text/xml", "<response status=\"ok\" code=\"200\"/>".getBytes(StandardCharsets.UTF_8));
        }
        String accountId = request.param("aid");
        String token = accountId == null ? null : radioAccounts.get(accountId);
        if (token == null) {
            return send(request.exchange, 401, "text/xml", "<response status=\"fail\" code=\"401\"/>".getBytes(StandardCharsets.UTF_8));
        }
        if (endpoint.equals("auth/wstoken2")) {
            return send(request.exchange, 200, "text/xml", ("<wstoken status=\"ok\" code=\"200\"><token>" + token
                    + "</token><accountid>" + accountId + "</accountid><tier>0</tier><explicit>false</explicit><username/>"
                    + "<servertime>" + System.currentTimeMillis() / 1000 + "</servertime></wstoken>").getBytes(StandardCharsets.UTF_8));
        }
        if (!endpoint.equals("session/next2")) {
            return send(request.exchange, 404, "text/xml", "<response status=\"fail\" code=\"404\"/>".getBytes(StandardCharsets.UTF_8));
        }
        String stationId = String.valueOf(request.param("sid"));
        String number = stationId.substring(stationId.lastIndexOf('/') + 1);
        Path stationFile = dataDir.resolve(routes.getOrDefault("/radio/stations/" + number, "radio/stations/" + number + ".json"));
        String station = stationId.equals("stations/" + accountId + "/" + number) && number.matches("[0-9]+")
                && Files.isRegularFile(stationFile) ? read(stationFile) : null;
        List<Map<String, String>> tracks = station != null ? objects(station) : new ArrayList<>();
        if (tracks.isEmpty()) {
            return send(request.exchange, 200, "text/xml", ("<session status=\"fail\" code=\"404\" message=\"unknown station "
                    + html(stationId) + "\"/>").getBytes(StandardCharsets.UTF_8));
        }
        Object allowed = Json.object(Json.parse(station)).get("skips");
        AtomicInteger skipped = radioSkips.computeIfAbsent(accountId + "\n" + stationId, key -> new AtomicInteger());
        int skipsLeft = (allowed instanceof Number ? ((Number) allowed).intValue() : 0) - skipped.get();
        if ("skip".equals(request.param("end"))) {
            if (skipsLeft <= 0) {
                return send(request.exchange, 200, "text/xml", ("<session status=\"fail\" code=\"403\" message=\"You have no skips"
                        + " left on this station.\" skips=\"0\" canskip=\"false\"/>").getBytes(StandardCharsets.UTF_8));
            }
            skipped.incrementAndGet();
            skipsLeft--;
        }
        int play = radioPlays.computeIfAbsent(accountId + "\n" + stationId, key -> new AtomicInteger()).getAndIncrement();
        String xml = "<session status=\"ok\" code=\"200\" message=\"\" seqn=\"" + (play + 1) + "\" skips=\"" + skipsLeft
                + "\" canskip=\"" + (skipsLeft > 0) + "\">"
                + radioTrack("next", tracks.get(play % tracks.size())).replace("</next>", "<upnext>"
                        + html(tracks.get((play + 1) % tracks.size()).get("title")) + "</upnext></next>")
                + radioTrack("deck", tracks.get((play + 1) % tracks.size()))
                + "</session>";
        return send(request.exchange, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** A track of a station's data file as the session answer gives it, its audio file as the stream URL. */
    private String radioTrack(String role, Map<String, String> track) {
        StringBuilder xml = new StringBuilder("<" + role + ">");
        for (Map.Entry<String, String> field : track.entrySet()) {
            String name = field.getKey().equals("audio") ? "url" : field.getKey();
            String value = field.getKey().equals("audio") ? baseUrl() + "/radio/audio/" + field.getValue() : field.getValue();
            xml.append('<').append(name).append('>').append(html(value)).append("</").append(name).append('>');
        }
        return xml.append("</").append(role).append('>').toString();
    }

    // ---------------------------------------------------------------- telemetry

    /** {@code POST /telemetry}: a JSON array of events, each an object keyed by the event's name. */
    private int telemetry(Request request) throws IOException {
        List<String> events = arrayObjects(request.body);
        if (events == null) {
            return sendJson(request.exchange, 400, "{\"message\":\"Not a JSON array of events\"}");
        }
        telemetryEvents.addAll(events);
        return send(request.exchange, 204, null, null);
    }

    /** The objects of a JSON array, each as its text; null when the text is not an array of objects. */
    static List<String> arrayObjects(String json) {
        String text = json.trim();
        if (!text.startsWith("[") || !text.endsWith("]")) {
            return null;
        }
        List<String> objects = new ArrayList<>();
        int depth = 0;
        int start = -1;
        boolean inString = false;
        for (int i = 1; i < text.length() - 1; i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                if (depth++ == 0) {
                    start = i;
                }
            } else if (c == '}' || c == ']') {
                if (--depth == 0) {
                    objects.add(text.substring(start, i + 1));
                } else if (depth < 0) {
                    return null;
                }
            } else if (depth == 0 && c != ',' && !Character.isWhitespace(c)) {
                return null;
            }
        }
        return depth == 0 && !inString ? objects : null;
    }

    // ---------------------------------------------------------------- Google Now cards backend

    /**
     * {@code GET /googlenow/credentials?userID=}: 200 for a user whose credentials were added, else 404;
     * {@code POST /googlenow/credentials/add} (userID, code, userPlatform): adds the user when it brings an auth code;
     * {@code POST /googlenow/activity} (activityName, userID, createdAt): records it for a known user.
     */
    private int googleNow(Request request) throws IOException {
        String endpoint = request.path.substring(GOOGLE_NOW.length());
        String userId = request.param("userID");
        if (endpoint.equals("credentials") && request.method.equals("GET")) {
            return googleNowUsers.contains(userId) ? sendJson(request.exchange, 200, "{\"userID\":\"" + jsonEscape(userId) + "\"}")
                    : sendJson(request.exchange, 404, "{\"message\":\"Unknown user\"}");
        } else if (endpoint.equals("credentials/add") && request.method.equals("POST")) {
            String code = request.param("code");
            if (userId == null || userId.isEmpty() || code == null || code.isEmpty()) {
                return sendJson(request.exchange, 400, "{\"message\":\"userID and code are required\"}");
            }
            googleNowUsers.add(userId);
            return sendJson(request.exchange, 200, "{\"userID\":\"" + jsonEscape(userId) + "\"}");
        } else if (endpoint.equals("activity") && request.method.equals("POST")) {
            String activity = request.param("activityName");
            if (!googleNowUsers.contains(userId) || activity == null || activity.isEmpty()) {
                return sendJson(request.exchange, 404, "{\"message\":\"Unknown user or no activity\"}");
            }
            googleNowActivities.add(userId + " " + activity);
            return sendJson(request.exchange, 200, "{}");
        }
        return sendJson(request.exchange, 404, "{\"message\":\"Unknown Google Now endpoint\"}");
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static int sendJson(HttpExchange exchange, int status, String json) throws IOException {
        return send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        boolean noBody = body == null || status == 204 || exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        return status;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "json": return "application/json; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            case "xml": case "rss": return "text/xml; charset=utf-8";
            case "m3u8": return "application/vnd.apple.mpegurl";
            case "txt": case "vtt": return "text/plain; charset=utf-8";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "ts": return "video/mp2t";
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            default: return "application/octet-stream";
        }
    }

    private static boolean isText(String type) {
        return type.startsWith("text/") || type.startsWith("application/json") || type.endsWith("mpegurl");
    }

    /** A data file's text with {base} replaced. */
    private String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{base}", baseUrl());
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String jsonEscape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static final Pattern JSON_OBJECT = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern JSON_PAIR =
            Pattern.compile("\"([^\"\\\\]*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[0-9][0-9.eE+-]*|true|false))");

    /** The innermost objects of a JSON text, each as its string/number/boolean fields (enough for the data files here). */
    static List<Map<String, String>> objects(String json) {
        List<Map<String, String>> objects = new ArrayList<>();
        Matcher matcher = JSON_OBJECT.matcher(json);
        while (matcher.find()) {
            Map<String, String> fields = new java.util.LinkedHashMap<>();
            for (Map.Entry<String, String> pair : pairs(matcher.group())) {
                fields.put(pair.getKey(), pair.getValue());
            }
            objects.add(fields);
        }
        return objects;
    }

    /** Every "key": scalar pair of a JSON text, in order (nesting flattened). */
    static List<Map.Entry<String, String>> pairs(String json) {
        List<Map.Entry<String, String>> pairs = new ArrayList<>();
        Matcher matcher = JSON_PAIR.matcher(json);
        while (matcher.find()) {
            String value = matcher.group(2) != null
                    ? matcher.group(2).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\")
                    : matcher.group(3);
            pairs.add(new SimpleEntry<>(matcher.group(1), value));
        }
        return pairs;
    }

    /** A request: method, decoded path, and its parameters (query, then form or JSON body) in order. */
    static final class Request {
        final HttpExchange exchange;
        final String method;
        final String path;
        final List<Map.Entry<String, String>> params = new ArrayList<>();
        final String variant;
        final String body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase(Locale.US);
            this.path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            this.body = new String(body, StandardCharsets.UTF_8);
            if (body.length > 0) {
                String text = this.body;
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if ((type != null && type.contains("json")) || text.trim().startsWith("{")) {
                    params.addAll(pairs(text));
                } else {
                    parseForm(text);
                }
            }
            String header = exchange.getRequestHeaders().getFirst("X-Stub-Variant");
            String query = param("variant");
            this.variant = query != null ? query : header;
        }

        String param(String name) {
            for (Map.Entry<String, String> param : params) {
                if (param.getKey().equals(name)) {
                    return param.getValue();
                }
            }
            return null;
        }

        /** Names of files a request may pick: each parameter value, or the last path segment of a URL value. */
        List<String> ids() {
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, String> param : params) {
                String value = param.getValue();
                if (param.getKey().equals("variant") || value == null) {
                    continue;
                }
                if (value.contains("/")) {
                    String path = value.replaceAll("[?#].*$", "").replaceAll("/+$", "");
                    value = path.substring(path.lastIndexOf('/') + 1);
                }
                if (value.matches("[A-Za-z0-9][A-Za-z0-9_.-]*") && !value.contains("..") && !ids.contains(value)) {
                    ids.add(value);
                }
            }
            return ids;
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String part : form.split("&")) {
                if (part.isEmpty()) {
                    continue;
                }
                int eq = part.indexOf('=');
                String name = eq < 0 ? part : part.substring(0, eq);
                String value = eq < 0 ? "" : part.substring(eq + 1);
                params.add(new SimpleEntry<>(decode(name), decode(value)));
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (Exception e) {
                return text;
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
