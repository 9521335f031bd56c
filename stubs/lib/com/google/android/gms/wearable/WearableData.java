// Stand-in for the Play Services Wearable API (the served wearable library needs androidx, whose
// resources clash with the support library): a phone with no watch paired. The data layer keeps
// items on this device only; there are no nodes, so nothing reaches a watch.
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

class WearableData {
    /** The id of this phone's own node in the data layer. */
    static final String LOCAL_NODE = "local";
    /** Status code of a message to a node that is not connected. */
    static final int TARGET_NODE_NOT_CONNECTED = 4000;

    /** Data items put on this device, by path. */
    private static final Map<String, PutDataRequest> sItems = new HashMap<>();

    /** The watches paired with this phone: none. */
    private static List<Node> connectedNodes() {
        return new ArrayList<>();
    }

    static class DataApiImpl implements DataApi {
        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, final PutDataRequest request) {
            synchronized (sItems) {
                sItems.put(request.getUri().getPath(), request);
            }
            // The authority is the fixed id "local", where the real data layer uses this device's
            // generated node id. The item is never synced to any other node.
            final Uri uri = new Uri.Builder().scheme("wear").authority(LOCAL_NODE).path(request.getUri().getPath()).build();
            return new Immediate<DataItemResult>(new DataItemResult() {
                @Override public Status getStatus() { return Status.RESULT_SUCCESS; }

                @Override
                public DataItem getDataItem() {
                    return new DataItem() {
                        @Override public Uri getUri() { return uri; }
                    };
                }
            });
        }
    }

    static class MessageApiImpl implements MessageApi {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            // Every message fails with this status, whatever node id is given, because no node is
            // ever connected. The real MessageApi delivers to a connected node.
            final Status status = new Status(TARGET_NODE_NOT_CONNECTED, "node " + nodeId + " is not connected");
            return new Immediate<SendMessageResult>(new SendMessageResult() {
                @Override public Status getStatus() { return status; }
                @Override public int getRequestId() { return -1; }
            });
        }
    }

    static class NodeApiImpl implements NodeApi {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final List<Node> nodes = connectedNodes();
            return new Immediate<GetConnectedNodesResult>(new GetConnectedNodesResult() {
                @Override public Status getStatus() { return Status.RESULT_SUCCESS; }
                @Override public List<Node> getNodes() { return nodes; }
            });
        }
    }

    static class CapabilityApiImpl implements CapabilityApi {
        @Override
        public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, final String capability, int nodeFilter) {
            final Set<Node> nodes = new HashSet<>(connectedNodes());
            return new Immediate<GetCapabilityResult>(new GetCapabilityResult() {
                @Override public Status getStatus() { return Status.RESULT_SUCCESS; }

                @Override
                public CapabilityInfo getCapability() {
                    return new CapabilityInfo() {
                        @Override public String getName() { return capability; }
                        @Override public Set<Node> getNodes() { return nodes; }
                    };
                }
            });
        }
    }

    /**
     * A result known at once; callbacks run on the main thread.
     */
    static class Immediate<R extends Result> extends PendingResult<R> {
        private final R mResult;
        private boolean mCanceled;

        Immediate(R result) {
            mResult = result;
        }

        /**
         * Both forms return the result at once on any thread. The real await blocks and throws
         * IllegalStateException when called on the main thread.
         */
        @Override public R await() { return mResult; }
        @Override public R await(long time, TimeUnit unit) { return mResult; }
        @Override public void cancel() { mCanceled = true; }
        @Override public boolean isCanceled() { return mCanceled; }

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!mCanceled) {
                        callback.onResult(mResult);
                    }
                }
            });
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }
}
