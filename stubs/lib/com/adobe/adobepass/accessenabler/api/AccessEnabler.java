// Stand-in for the Adobe Pass AccessEnabler SDK (not served): runs the MVPD sign-in against the
// sign-in service's HTTP endpoints under the service provider URL given to setRequestor
// (<url>/api/v1/config/{requestor}, authenticate, tokens/authn, authorize, logout). Requests run on a
// background thread, in call order; every answer goes to the delegate on the main thread. Nobody is
// ever signed in here: the sign-in page of the service does that, and this only asks the service.
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.adobe.adobepass.accessenabler.models.AuthenticationToken;
import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.accessenabler.models.Requestor;
import com.adobe.adobepass.accessenabler.storage.StorageManager;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory.getInstance makes one shared instance from the application context. setRequestor sets
 * the requestor, the signed id and the service URL, and every other request reads them on the
 * single worker thread. setRequestor therefore has to come first. fetchAuthentication yields
 * REQUESTOR_NOT_SET_ERROR until a configuration has loaded. fetchAuthentication also writes the
 * stored sign-in in StorageManager on a valid answer and clears it when the service says the
 * device is not signed in; getMetadata and getSelectedProvider later read that stored sign-in.
 * Answers go to whichever delegate is set when they run on the main thread, and are dropped if
 * none is.
 */
public class AccessEnabler {
    public static final int ACCESS_ENABLER_STATUS_SUCCESS = 1;
    public static final int ACCESS_ENABLER_STATUS_ERROR = 0;

    /** Error codes handed to setAuthenticationStatus and tokenRequestFailed. */
    public static final String USER_NOT_AUTHENTICATED_ERROR = "User Not Authenticated Error";
    public static final String USER_NOT_AUTHORIZED_ERROR = "User Not Authorized Error";
    public static final String PROVIDER_NOT_SELECTED_ERROR = "Provider Not Selected Error";
    public static final String REQUESTOR_NOT_SET_ERROR = "Requestor Not Set Error";
    public static final String NETWORK_ERROR = "Network Error";

    /** Where the sign-in page sends the browser when it is done; the app's WebView watches for it. */
    public static final String REDIRECT_URL = "adobepass://android.app";

    private static final String TAG = "AccessEnabler";
    private static final int TIMEOUT_MILLIS = 15000;

    private static AccessEnabler instance;

    private final AccessEnablerContext context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile IAccessEnablerDelegate delegate;
    private volatile String requestorId;
    private volatile String signedRequestorId;
    private volatile String serviceUrl;
    /** The provider picked in the sign-in running now, until the service knows the device. */
    private volatile String selectedMvpdId;

    public static class Factory {
        public static synchronized AccessEnabler getInstance(Context context) {
            if (instance == null) {
                instance = new AccessEnabler(context.getApplicationContext());
            }
            return instance;
        }
    }

    private AccessEnabler(Context appContext) {
        context = new AccessEnablerContext(new StorageManager(appContext));
    }

    public AccessEnablerContext getContext() {
        return context;
    }

    public void setDelegate(IAccessEnablerDelegate delegate) {
        this.delegate = delegate;
    }

    /** Without a service provider URL there is no service to ask, so the requestor fails. */
    public void setRequestor(String requestorId, String signedRequestorId) {
        // The SDK's two-argument form uses Adobe's production service; this stub has no default,
        // so it reports setRequestorComplete with the error status.
        setRequestor(requestorId, signedRequestorId, null);
    }

    /**
     * Loads the requestor's configuration (its providers) from the first of urls, then reports
     * setRequestorComplete.
     */
    public void setRequestor(String requestorId, String signedRequestorId, ArrayList<String> urls) {
        this.requestorId = requestorId;
        this.signedRequestorId = signedRequestorId;
        this.serviceUrl = urls != null && !urls.isEmpty() ? trimSlash(urls.get(0)) : null;
        context.setRequestor(null);
        worker.execute(() -> {
            int status = ACCESS_ENABLER_STATUS_ERROR;
            if (serviceUrl != null && requestorId != null && !requestorId.isEmpty()) {
                try {
                    HttpResult result = request("GET", api("config/" + encode(requestorId)));
                    if (result.code == 200) {
                        context.setRequestor(new Requestor(requestorId, parseMvpds(new JSONObject(result.body))));
                        status = ACCESS_ENABLER_STATUS_SUCCESS;
                    } else {
                        Log.w(TAG, "Requestor " + requestorId + " refused: " + result.code);
                    }
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "Requestor configuration failed: " + e);
                }
            }
            final int complete = status;
            post(d -> d.setRequestorComplete(complete));
        });
    }

    /** Asks the service whether this device is signed in; answers with setAuthenticationStatus. */
    public void checkAuthentication() {
        worker.execute(() -> {
            Authn authn = fetchAuthentication();
            postAuthenticationStatus(authn);
        });
    }

    /** Same as checkAuthentication; called when the sign-in page has sent the browser back. */
    public void getAuthenticationToken() {
        checkAuthentication();
    }

    /**
     * Starts a sign-in: a signed-in device answers setAuthenticationStatus(1) at once; otherwise
     * the requestor's providers go to displayProviderDialog.
     */
    public void getAuthentication() {
        worker.execute(() -> {
            Authn authn = fetchAuthentication();
            Requestor requestor = context.getRequestor();
            if (authn.token == null && authn.notSignedIn && requestor != null) {
                ArrayList<Mvpd> mvpds = new ArrayList<>(requestor.getMvpds());
                post(d -> d.displayProviderDialog(mvpds));
            } else {
                postAuthenticationStatus(authn);
            }
        });
    }

    /**
     * A provider id sends its sign-in page to navigateToUrl; null cancels the sign-in, which is
     * answered with setAuthenticationStatus(0, PROVIDER_NOT_SELECTED_ERROR).
     */
    public void setSelectedProvider(String mvpdId) {
        worker.execute(() -> {
            Requestor requestor = context.getRequestor();
            Mvpd mvpd = requestor != null && mvpdId != null ? requestor.findMvpd(mvpdId) : null;
            if (mvpdId == null) {
                selectedMvpdId = null;
                post(d -> d.setAuthenticationStatus(ACCESS_ENABLER_STATUS_ERROR, PROVIDER_NOT_SELECTED_ERROR));
            } else if (mvpd == null) {
                String error = requestor == null ? REQUESTOR_NOT_SET_ERROR : PROVIDER_NOT_SELECTED_ERROR;
                post(d -> d.setAuthenticationStatus(ACCESS_ENABLER_STATUS_ERROR, error));
            } else {
                selectedMvpdId = mvpdId;
                String url = mvpd.getSpUrl();
                post(d -> d.navigateToUrl(url));
            }
        });
    }

    /** Answers selectedProvider with the provider of the stored sign-in, else the one picked now. */
    public void getSelectedProvider() {
        worker.execute(() -> {
            String mvpdId = context.getStorageManager().getCurrentMvpdId();
            if (mvpdId == null) {
                mvpdId = selectedMvpdId;
            }
            Mvpd mvpd = null;
            if (mvpdId != null) {
                Requestor requestor = context.getRequestor();
                mvpd = requestor != null ? requestor.findMvpd(mvpdId) : null;
                if (mvpd == null) {
                    mvpd = new Mvpd(mvpdId, mvpdId, null, null);
                }
            }
            Mvpd selected = mvpd;
            post(d -> d.selectedProvider(selected));
        });
    }

    /**
     * Asks the service to authorize the resource (an id or an MRSS feed) for this device. Answers
     * setToken or tokenRequestFailed, and an authorization tracking event either way.
     */
    public void checkAuthorization(String resource) {
        worker.execute(() -> {
            Authn authn = fetchAuthentication();
            AuthenticationToken token = authn.token;
            if (token == null) {
                String error = authn.notSignedIn ? USER_NOT_AUTHENTICATED_ERROR : authn.error;
                postAuthorizationFailed(resource, error, authn.message, null);
                return;
            }
            try {
                HttpResult result = request("GET", api("authorize") + "?requestor_id=" + encode(requestorId)
                        + "&device_id=" + encode(deviceId()) + "&resource=" + encode(resource));
                if (result.code == 200) {
                    JSONObject json = new JSONObject(result.body);
                    String resourceId = json.optString("resource", resource);
                    String mvpdId = json.optString("mvpd", token.getMvpdId());
                    String authzToken = authorizationToken(mvpdId, resourceId, json.optLong("expires"));
                    post(d -> d.setToken(authzToken, resourceId));
                    postTracking(true, mvpdId, token.getUserId());
                } else {
                    postAuthorizationFailed(resource, USER_NOT_AUTHORIZED_ERROR, message(result), token);
                }
            } catch (IOException | JSONException e) {
                postAuthorizationFailed(resource, NETWORK_ERROR, e.toString(), token);
            }
        });
    }

    /** Answers preauthorizedResources with those of the resources the service authorizes now. */
    public void checkPreauthorizedResources(ArrayList<String> resources) {
        worker.execute(() -> {
            ArrayList<String> authorized = new ArrayList<>();
            if (resources != null && requestorId != null && serviceUrl != null) {
                for (String resource : resources) {
                    try {
                        HttpResult result = request("GET", api("authorize") + "?requestor_id=" + encode(requestorId)
                                + "&device_id=" + encode(deviceId()) + "&resource=" + encode(resource));
                        if (result.code == 200) {
                            authorized.add(resource);
                        }
                    } catch (IOException e) {
                        Log.w(TAG, "Preauthorization of " + resource + " failed: " + e);
                    }
                }
            }
            post(d -> d.preauthorizedResources(authorized));
        });
    }

    /**
     * Answers setMetadataStatus from the stored sign-in: the authentication expiry date, or the
     * user metadata "userID" / "mvpd". Anything unknown, or no sign-in, gives a null status.
     */
    public void getMetadata(MetadataKey key) {
        worker.execute(() -> {
            AuthenticationToken token = context.getStorageManager().getAuthenticationToken(true);
            MetadataStatus status = null;
            if (token != null && key != null) {
                if (key.getKey() == MetadataKey.METADATA_KEY_TTL_AUTHN) {
                    status = MetadataStatus.simple(formatExpiry(token.getExpires()));
                } else if (key.getKey() == MetadataKey.METADATA_KEY_USER_META) {
                    String name = key.getArgument(MetadataKey.USER_METADATA_NAME);
                    if ("userID".equals(name)) {
                        status = MetadataStatus.userMetadata(token.getUserId());
                    } else if ("mvpd".equals(name)) {
                        status = MetadataStatus.userMetadata(token.getMvpdId());
                    }
                }
            }
            MetadataStatus answer = status;
            post(d -> d.setMetadataStatus(key, answer));
        });
    }

    /**
     * Signs the device out at the service and forgets the stored sign-in, then hands the logout
     * URL (which ends at REDIRECT_URL) to navigateToUrl.
     */
    public void logout() {
        worker.execute(() -> {
            if (requestorId == null || serviceUrl == null) {
                return;
            }
            String query = "?requestor_id=" + encode(requestorId) + "&device_id=" + encode(deviceId());
            try {
                HttpResult result = request("DELETE", api("logout") + query);
                if (result.code / 100 != 2) {
                    Log.w(TAG, "Logout answered " + result.code);
                }
            } catch (IOException e) {
                Log.w(TAG, "Logout failed: " + e);
            }
            context.getStorageManager().clearAuthenticationToken();
            selectedMvpdId = null;
            String url = api("logout") + query + "&redirect_url=" + encode(REDIRECT_URL);
            post(d -> d.navigateToUrl(url));
        });
    }

    // ------------------------------------------------------------------ service calls

    /** The answer of tokens/authn; the stored sign-in follows it. */
    private static final class Authn {
        AuthenticationToken token;
        /** The service said this device is not signed in (as opposed to not answering). */
        boolean notSignedIn;
        String error;
        String message;
    }

    private Authn fetchAuthentication() {
        Authn authn = new Authn();
        StorageManager storage = context.getStorageManager();
        if (requestorId == null || serviceUrl == null || context.getRequestor() == null) {
            authn.error = REQUESTOR_NOT_SET_ERROR;
            return authn;
        }
        try {
            HttpResult result = request("GET", api("tokens/authn") + "?requestor_id=" + encode(requestorId)
                    + "&device_id=" + encode(deviceId()));
            if (result.code == 200) {
                JSONObject json = new JSONObject(result.body);
                AuthenticationToken token = new AuthenticationToken(json.optString("userId", null),
                        json.getString("mvpd"), json.getLong("expires"));
                if (token.isValid()) {
                    storage.setAuthenticationToken(token);
                    selectedMvpdId = null;
                    authn.token = token;
                    return authn;
                }
            }
            storage.clearAuthenticationToken();
            authn.notSignedIn = true;
            authn.error = USER_NOT_AUTHENTICATED_ERROR;
            authn.message = message(result);
        } catch (IOException | JSONException e) {
            authn.error = NETWORK_ERROR;
            authn.message = e.toString();
        }
        return authn;
    }

    private void postAuthenticationStatus(Authn authn) {
        if (authn.token != null) {
            post(d -> d.setAuthenticationStatus(ACCESS_ENABLER_STATUS_SUCCESS, null));
        } else {
            post(d -> d.setAuthenticationStatus(ACCESS_ENABLER_STATUS_ERROR, authn.error));
        }
    }

    private void postAuthorizationFailed(String resource, String error, String description, AuthenticationToken token) {
        post(d -> d.tokenRequestFailed(resource, error, description));
        postTracking(false, token != null ? token.getMvpdId() : null, token != null ? token.getUserId() : null);
    }

    private void postTracking(boolean success, String mvpdId, String userId) {
        ArrayList<String> data = new ArrayList<>();
        data.add(String.valueOf(success));
        data.add(mvpdId);
        data.add(userId);
        post(d -> d.sendTrackingData(new Event(Event.EVENT_TYPE_AUTHORIZATION), data));
    }

    /**
     * The authorization token: a signatureInfo marker, the requestor's signed id, a second marker,
     * then the XML the app reads (mvpdId, requestorID, resourceID, ttl = expiry in epoch
     * milliseconds).
     */
    private String authorizationToken(String mvpdId, String resourceId, long expires) {
        return "<signatureInfo>" + xml(signedRequestorId) + "<signatureInfo>"
                + "<authorization>"
                + "<mvpdId>" + xml(mvpdId) + "</mvpdId>"
                + "<requestorID>" + xml(requestorId) + "</requestorID>"
                + "<resourceID>" + xml(resourceId) + "</resourceID>"
                + "<ttl>" + expires + "</ttl>"
                + "</authorization>";
    }

    private List<Mvpd> parseMvpds(JSONObject config) throws JSONException {
        List<Mvpd> mvpds = new ArrayList<>();
        JSONArray array = config.optJSONArray("mvpds");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String id = item.getString("id");
            mvpds.add(new Mvpd(id, item.optString("displayName", id),
                    item.isNull("logoUrl") ? null : item.optString("logoUrl", null), signInUrl(id)));
        }
        return mvpds;
    }

    private String signInUrl(String mvpdId) {
        return api("authenticate") + "?requestor_id=" + encode(requestorId) + "&mso_id=" + encode(mvpdId)
                + "&device_id=" + encode(deviceId()) + "&redirect_url=" + encode(REDIRECT_URL);
    }

    private String deviceId() {
        return context.getStorageManager().getDeviceId();
    }

    private String api(String path) {
        return serviceUrl + "/api/v1/" + path;
    }

    // ------------------------------------------------------------------ helpers

    private interface Callback {
        void call(IAccessEnablerDelegate delegate);
    }

    private void post(Callback callback) {
        mainHandler.post(() -> {
            IAccessEnablerDelegate d = delegate;
            if (d != null) {
                callback.call(d);
            }
        });
    }

    private static final class HttpResult {
        final int code;
        final String body;

        HttpResult(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private static HttpResult request(String method, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Accept", "application/json");
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResult(code, in == null ? "" : read(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The service's "message", else the HTTP status. */
    private static String message(HttpResult result) {
        try {
            return new JSONObject(result.body).getString("message");
        } catch (JSONException e) {
            return "HTTP " + result.code;
        }
    }

    /** "yyyy/MM/dd HH:mm:ss z Z", in GMT. */
    static String formatExpiry(long expires) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(expires));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String xml(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String trimSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
