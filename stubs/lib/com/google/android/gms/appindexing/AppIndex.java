// Stand-in for Google App Indexing (com.google.android.gms:play-services-appindexing, not served):
// the API a GoogleApiClient adds, and AppIndexApi, which reports the pages a user views so that
// search can offer them. App Indexing is a Google service; this stand-in keeps the views that are
// in progress on this device and sends nothing anywhere.
package com.google.android.gms.appindexing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AppIndex {

    private static final Api.ClientKey<IndexClient> CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<IndexClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<IndexClient, Api.ApiOptions.NoOptions>() {
                @Override
                public IndexClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new IndexClient(looper, callbacks);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> APP_INDEX_API =
            new Api<>("AppIndex.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    /** Records the start and end of the user viewing a page of the app. */
    public static final class AppIndexApi {
        /** App URI of each view in progress -> its title and web URL. */
        private final Map<Uri, String[]> mViews = new ConcurrentHashMap<>();

        AppIndexApi() {
        }

        /**
         * The activity and outLinks arguments are ignored here, and only the title and web URL are
         * kept in memory until viewEnd removes them. The real AppIndexApi sends the view and its
         * links to Google's index instead.
         */
        public PendingResult<Status> view(GoogleApiClient client, Activity activity, Uri appUri,
                String title, Uri webUrl, List<?> outLinks) {
            if (!client.isConnected()) {
                return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.API_NOT_CONNECTED));
            }
            mViews.put(appUri, new String[] {title, webUrl == null ? null : webUrl.toString()});
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        public PendingResult<Status> viewEnd(GoogleApiClient client, Activity activity, Uri appUri) {
            if (!client.isConnected()) {
                return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.API_NOT_CONNECTED));
            }
            mViews.remove(appUri);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    /**
     * The client a GoogleApiClient builds for this API; it needs no Play services binding, so it
     * reports itself bound and connected at once (on the client's looper, as GoogleApiClient
     * requires).
     */
    static final class IndexClient implements Api.Client {
        private final Handler mHandler;
        private final GoogleApiClient.ConnectionCallbacks mCallbacks;
        private boolean mConnected;

        IndexClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            mHandler = new Handler(looper);
            mCallbacks = callbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            mConnected = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                }
            });
        }

        @Override
        public void disconnect() {
            mConnected = false;
        }

        @Override
        public boolean isConnected() {
            return mConnected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mConnected && mCallbacks != null) {
                        mCallbacks.onConnected(null);
                    }
                }
            });
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            writer.append(prefix).append("AppIndex client connected=").println(mConnected);
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public String getEndpointPackageName() {
            return null;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
