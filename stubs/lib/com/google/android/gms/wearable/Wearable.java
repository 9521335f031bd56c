// Stand-in for the Play Services Wearable API (the served wearable library needs androidx, whose
// resources clash with the support library): a phone with no watch paired. The data layer keeps
// items on this device only; there are no nodes, so nothing reaches a watch.
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public class Wearable {

    private static final Api.ClientKey<WearableClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Wearable.API",
            new Api.AbstractClientBuilder<WearableClient, Api.ApiOptions.NoOptions>() {
                @Override
                public WearableClient buildClient(Context context, Looper looper, ClientSettings settings,
                                                  Api.ApiOptions.NoOptions options,
                                                  GoogleApiClient.ConnectionCallbacks callbacks,
                                                  GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new WearableClient(looper, callbacks);
                }
            }, CLIENT_KEY);

    public static final DataApi DataApi = new WearableData.DataApiImpl();
    public static final MessageApi MessageApi = new WearableData.MessageApiImpl();
    public static final NodeApi NodeApi = new WearableData.NodeApiImpl();
    public static final CapabilityApi CapabilityApi = new WearableData.CapabilityApiImpl();

    /**
     * The client of the (local) Wearable service: it connects at once, needing no Play Services.
     */
    static class WearableClient implements Api.Client {
        private final Handler mHandler;
        private final GoogleApiClient.ConnectionCallbacks mCallbacks;
        private boolean mConnected;

        WearableClient(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            mHandler = new Handler(looper);
            mCallbacks = callbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            mConnected = true;
            // The client reports on its handler's thread; connect() is called from another one.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                    if (mConnected) {
                        mCallbacks.onConnected(null);
                    }
                }
            });
        }

        @Override public void disconnect() { mConnected = false; }
        @Override public boolean isConnected() { return mConnected; }
        @Override public boolean isConnecting() { return false; }
        @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
        @Override public boolean requiresSignIn() { return false; }
        @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { }
        @Override public boolean requiresGooglePlayServices() { return false; }
        @Override public boolean providesSignIn() { return false; }
        @Override public android.content.Intent getSignInIntent() { return null; }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public android.os.IBinder getServiceBrokerBinder() { return null; }
        @Override public String getEndpointPackageName() { return "com.google.android.gms"; }
        @Override public int getMinApkVersion() { return 0; }
        @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
    }
}
