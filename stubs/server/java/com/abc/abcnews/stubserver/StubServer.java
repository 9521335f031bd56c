package com.abc.abcnews.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Stand-in for every server the app reads from: the app's own feed servers (main config, section,
 * article, live-bar, search, podcast feeds), the video platform's web services (its config, the
 * Pluto menu/layouts/modules, geolocation, entitlement, presentation), Adobe Pass (requestor
 * config, MVPD sign-in page, authentication token, authorization, logout) and the Uplynk session
 * ping. It listens on 127.0.0.1 only.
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
 * live. The video platform's telemetry ({@code POST /telemetry}) and the Google Now cards backend
 * ({@code /googlenow/...}) are kept in memory too.
 */
public class StubServer {
    public static final int DEFAULT_PORT = 8089;
    public static final String HOST = "127.0.0.1";
    private static final String DATA_DIR = "stubs/server/data";
    private static final String ADOBE = "/adobe/api/v1/";
    private static final String PING = "/uplynk/session/ping/";
    private static final long UPLYNK_PING_INTERVAL_SECONDS = 10;
    private static final String TELEMETRY = "/telemetry";
    private static final String GOOGLE_NOW = "/googlenow/";

    private final int requestedPort;
    private final Path dataDir;
    private final Map<String, String> routes = new ConcurrentHashMap<>();
    /** Signed-in devices, keyed by requestor id and device id. */
    private final Map<String, Authentication> authentications = new ConcurrentHashMap<>();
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
