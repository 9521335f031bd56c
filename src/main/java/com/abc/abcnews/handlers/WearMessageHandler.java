/*
 * Relays three app broadcast actions to reachable wear nodes through the Wearable Message API.
 * onReceive packs the broadcast's extras into a JSON object, queues its UTF-8 bytes, and then
 * either connects a GoogleApiClient or sends right away. onConnected looks up nodes with the wear
 * app capability and then sends the queue. Each queued payload goes to every known node and is
 * counted in mInFlightPayloads until all of its results return. The first successful result
 * removes the payload from the queue, while payloads that fail everywhere stay queued for the next
 * send pass.
 */
package com.abc.abcnews.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WearMessageHandler extends BroadcastReceiver implements GoogleApiClient.ConnectionCallbacks {

    private static final String TAG =
            WearMessageHandler.class.getCanonicalName();

    private GoogleApiClient mGoogleApiClient;

    /**
     * Reachable nodes from the last successful capability lookup; null until a lookup succeeds.
     */
    private Set<Node> mWearNodes;

    /**
     * Payloads waiting for a successful send, in arrival order.
     */
    private ArrayList<byte[]> messagePayloads = new ArrayList<byte[]>();

    /**
     * Payloads with sends still awaiting a result, mapped to the number of outstanding results.
     */
    private Map<byte[], Integer> mInFlightPayloads = new HashMap<byte[], Integer>();

    /**
     * connect() returns before the connection exists; onConnected, registered here, starts the
     * node lookup and the first send.
     */
    private GoogleApiClient connectGoogleApiClient(Context context) {
        GoogleApiClient apiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
        apiClient.connect();
        return apiClient;
    }

    private void sendPayloads() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected() &&
                mWearNodes != null) {

            // Iterates over a copy because result callbacks remove entries from messagePayloads.
            ArrayList<byte[]> changingMessagePayloads = new ArrayList<>(messagePayloads.size());

            changingMessagePayloads.addAll(messagePayloads);

            for (int i = 0; i < changingMessagePayloads.size(); i++) {
                final byte[] payload = changingMessagePayloads.get(i);
                // Payloads with results still pending are skipped, so a pass started before they
                // return does not send them twice.
                if (mInFlightPayloads.containsKey(payload)) {
                    continue;
                }
                // The count grows by one per node, so 3 nodes leave a count of 3, and each result
                // takes one off.
                for (Node node : mWearNodes) {
                    Integer count = mInFlightPayloads.get(payload);
                    mInFlightPayloads.put(payload, count == null ? 1 : count + 1);
                    Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(),
                            "com.abc.abcnews/notifications_action_path", payload)
                            .setResultCallback(new ResultCallback() {
                                @Override
                                public void onResult(Result sendMessageResult) {
                                    Integer remaining = mInFlightPayloads.get(payload);
                                    if (remaining == null || remaining <= 1) {
                                        mInFlightPayloads.remove(payload);
                                    } else {
                                        mInFlightPayloads.put(payload, remaining - 1);
                                    }
                                    if (!sendMessageResult.getStatus().isSuccess()) {
                                        Log.d(TAG, "Failed to send message via Message API to wear node.");
                                    } else {
                                        // Success from any one node drops the payload from the
                                        // queue even if other nodes fail; a payload that no node
                                        // accepts stays queued for the next pass.
                                        messagePayloads.remove(payload);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * An empty capability result stores an empty set, which onReceive treats the same as no lookup
     * at all.
     */
    private void setConnectedNode(CapabilityInfo capabilityInfo) {
        mWearNodes = capabilityInfo.getNodes();
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Nodes are looked up on connect, and again when a payload arrives while none are known,
        // and limited to reachable ones. Queued payloads are sent once the lookup returns.
        lookUpWearNodes();
    }

    private void lookUpWearNodes() {
        Wearable.CapabilityApi.getCapability(
                mGoogleApiClient, "com.abc.abcnews.wear_app",
                CapabilityApi.FILTER_REACHABLE).setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
            @Override
            public void onResult(CapabilityApi.GetCapabilityResult getCapabilityResult) {
                // On failure the nodes and queue stay as they were; while no nodes are known, the
                // next relayed broadcast on a live client looks them up again.
                if (!getCapabilityResult.getStatus().isSuccess()) {
                    Log.d(TAG, "Failed to look up wear nodes via Capability API.");
                    return;
                }
                CapabilityInfo capabilityInfo = getCapabilityResult.getCapability();
                setConnectedNode(capabilityInfo);
                sendPayloads();
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only these three actions are relayed; getAction is dereferenced, so broadcasts reaching
        // here are expected to carry an action.
        if (intent.getAction().equals("com.abc.abcnews.broadcast_notification_acknowledgement") ||
                intent.getAction().equals("com.abc.abcnews.broadcast_wear_rich_push_delete") ||
                intent.getAction().equals("com.abc.abcnews.broadcast_data_response_message")) {

            try {
                JSONObject jsonObject = new JSONObject();

                Bundle extras = intent.getExtras();

                // Each extra is copied under its own key; a JSONException from any put skips the
                // whole broadcast, since the bytes are queued only after the loop.
                for (String key : extras.keySet()) {
                    Object data = extras.get(key);
                    jsonObject.put(key, data);
                }

                String dataString = jsonObject.toString();
                // Queued before any connection check, so the payload waits in the queue whichever
                // path follows.
                messagePayloads.add(dataString.getBytes("UTF-8"));

                // A new client is built only when there is none or the existing one is neither
                // connected nor connecting; otherwise the existing one is reused.
                if (mGoogleApiClient == null || (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting())) {
                    mGoogleApiClient = connectGoogleApiClient(context);
                } else {
                    // With no known nodes, the payload stays queued and nodes are looked up again.
                    if (mWearNodes == null || mWearNodes.isEmpty()) {
                        lookUpWearNodes();
                        return;
                    }
                    // Sends every queued payload that is not in flight, not just this one.
                    sendPayloads();
                }


            } catch (JSONException e) {
                Log.d(TAG, "JSON Exception while trying to send a message via MessageHandler. " + e.getMessage());
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "Unsupported character encoding UTF-8 while trying to use Message API");
            }
        }
    }
}
