/*
 * Detects whether a wearable is connected each time an intent is handled, recording the answer as
 * a flag in AbcPreferences. The lookup connects a Wearable-API GoogleApiClient, waiting up to one
 * second, then blocks on a connected-nodes query. If at least one node exists it sets the flag
 * true and registers a wearable custom attribute through NotificationUtils; otherwise it sets the
 * flag false. All of this happens on the IntentService worker thread, and the client is
 * disconnected once the callback returns.
 */
package com.abc.abcnews.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.abc.abcnews.AbcNewsApplication;
import com.abc.abcnews.appboy.NotificationUtils;
import com.abc.abcnews.util.AbcPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RegisterWearDeviceService extends IntentService
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Maximum wait for blockingConnect, in milliseconds.
     */
    private static final long CONNECTION_TIME_OUT_MS = 1000L;
    private static final String TAG = RegisterWearDeviceService.class.getCanonicalName();
    /**
     * Built once per service instance by getGoogleApiClient and reused for later intents handled
     * by that instance.
     */
    private GoogleApiClient client;

    public RegisterWearDeviceService() {
        super("RegisterWearDeviceService");
    }

    public RegisterWearDeviceService(String name) {
        super(name);
    }

    /**
     * success receives the first node's id; failed receives a reason text.
     */
    private interface RetrieveDeviceNodeCallback {
        void success(String deviceNodeId);
        void failed(String message);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The lookup runs on this worker thread, so this returns after the preference is updated.
        checkIfWearableConnected();
    }

    private void checkIfWearableConnected() {

        // Only the presence of a node matters here; the node id passed to success is not stored.
        retrieveDeviceNode(new RetrieveDeviceNodeCallback() {
                               @Override
                               public void success(String deviceNodeId) {
                                   Log.d(TAG, "Wearable device detected");
                                   registerAppboyWearCustomAttribute();
                                   AbcPreferences.setWearableConnectedFlag(AbcNewsApplication.getStaticApplicationContext(), true);
                               }

                               @Override
                               public void failed(String message) {
                                   Log.d(TAG, "No Wearable detected");
                                   AbcPreferences.setWearableConnectedFlag(AbcNewsApplication.getStaticApplicationContext(), false);
                               }
                           }
        );

    }

    private void registerAppboyWearCustomAttribute() {
        NotificationUtils.registerAndroidWearAppboyCustomAttribute(this);
    }

    /*
    Callback is done in background thread, make sure to run anything off that callback and on the UI
    thread that requires the UI thread
     */
    private void retrieveDeviceNode(final RetrieveDeviceNodeCallback callback) {

        final GoogleApiClient client = getGoogleApiClient(AbcNewsApplication.getStaticApplicationContext());

        // Calling run() directly executes the body on the current worker thread, so no new thread
        // is started and the callbacks fire before this method returns.
        new Runnable() {
            @Override
            public void run() {
                //first connect to the apiclient
                //withTimeout of 1000 ms
                client.blockingConnect(CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);

                //now that you are connected, get the nodes connected
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await();

                // Example: with two nodes connected, the first one's id goes to success; with
                // none, failed is called.
                List<Node> nodeList = nodes.getNodes();

                //Just get the first item.
                if (nodeList.size() > 0) {
                    // find the nodeID
                    String deviceNodeId = nodeList.get(0).getId();
                    //send back the node id in async thread
                    callback.success(deviceNodeId);
                } else {
                    callback.failed("no wearables found");
                }
                //now that everything's done, disconnect from the google api
                client.disconnect();
            }
        }.run();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Wearable API connected");
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A connection failure also records that no wearable is connected.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "Wearable API connection failed");
        AbcPreferences.setWearableConnectedFlag(AbcNewsApplication.getStaticApplicationContext(), false);
    }

    /**
     * Lazily builds the client with this service as both connection listener and failure listener,
     * using the context passed in.
     */
    private GoogleApiClient getGoogleApiClient(Context context) {

        if (client == null) {
            client = new GoogleApiClient.Builder(context)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        return client;
    }
}
