/*
 * Extends BaseLoader so cached or local data can be shown while a network request is in flight. It
 * uses its own data reference, request and background task, separate from the base class's. On
 * start it always runs a background task. When the cache is stale it also enqueues the request,
 * and the response starts a second task that parses it. That second task cancels the first if it
 * is still running. The optional listener hears false when a request begins and true once final
 * data has been produced. It hears true from the first task only when no request was needed.
 */
package com.abc.abcnews.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.abc.abcnews.data.network.OkHttpRequestManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class CacheLoadingBaseLoader<T extends LoaderData> extends BaseLoader {

    private CacheBaseLoaderNetworkCallListener mSectionNetworkCallListener;
    /**
     * Keeps the constructor's instance. The base class swaps its own field for clones after each
     * delivery, but this reference does not change.
     */
    private LoaderData mLoaderData;
    private ProcessInBackgroundTask mProcessInBackgroundTask;
    private Call mNetworkRequest;
    private boolean mRegisterObserver;
    /**
     * Read when processInBackground creates a task, so each task keeps the value it had at that
     * moment.
     */
    private boolean mhasMadeNetworkCall;
    private boolean mShouldShowCacheDataFirst;
    /**
     * Read while doInBackground runs, unlike the flag above, which the task copies when it is
     * created.
     */
    private boolean mRequiresNetworkCall;

    public CacheLoadingBaseLoader(final Context context, final LoaderData loaderData, final boolean registerObserver) {
        super(context, loaderData, registerObserver);
        mRegisterObserver = registerObserver;
        mLoaderData = loaderData;
    }

    public CacheLoadingBaseLoader(final Context context, final LoaderData loaderData, final boolean registerObserver,
                                  final CacheBaseLoaderNetworkCallListener networkCallListener, final boolean showCacheDataFirst) {
        this(context, loaderData, registerObserver);
        mShouldShowCacheDataFirst = showCacheDataFirst;
        mSectionNetworkCallListener = networkCallListener;
    }

    private void reportFinalDataReturn(final boolean isFinalDataCallComplete) {
        if (mSectionNetworkCallListener != null) {
            // Posted to the main looper because this is called from doInBackground on a worker
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mSectionNetworkCallListener.toggleNetworkCallComplete(isFinalDataCallComplete);
                }
            });
        }
    }

    @Override
    protected void onStartLoading() {
        if (mLoaderData != null) {
            if (!mLoaderData.isSuccess()) {
                mRequiresNetworkCall = false;
                if (!mLoaderData.isCacheOk(getContext())) {
                    // Example: not successful and a stale cache. The request is enqueued and a
                    // task starts with mhasMadeNetworkCall false. That task can only show local
                    // data, and it does not report final, because mRequiresNetworkCall is already
                    // true by the time it runs.
                    performHttpRequest(mLoaderData);
                    // Set before processInBackground so the task it starts can read it. It is
                    // cleared above on each start.
                    mRequiresNetworkCall = true;
                }
                processInBackground();
            } else {
                //data is already successful, return
                deliverResult(mLoaderData);
            }
        }
    }

    @Override
    protected void performHttpRequest(final LoaderData loaderData) {
        if (mSectionNetworkCallListener != null) {
            mSectionNetworkCallListener.toggleNetworkCallComplete(false);
        }

        // Cleared before the request is enqueued. The response callback sets it again before
        // starting its task.
        mhasMadeNetworkCall = false;

        final Request httpRequest = loaderData.getHttpRequest();

        if (httpRequest != null) {
            mNetworkRequest = OkHttpRequestManager.enqueueRequest(httpRequest, new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    reportFailure();
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    mLoaderData.setHttpResponse(response);
                    if (response.isSuccessful()) {
                        mhasMadeNetworkCall = true;
                        processInBackground();
                    } else {
                        reportFailure();
                    }
                }
            });
        } else {
            // Unlike the base class, a missing request delivers a failure.
            reportFailure();
        }
    }

    @Override
    protected void processInBackground() {

        if (mProcessInBackgroundTask != null) {
            mProcessInBackgroundTask.cancel(false);
        }

        // Passes mhasMadeNetworkCall as it is now. It is true only when called from a successful
        // response callback.
        mProcessInBackgroundTask = new ProcessInBackgroundTask(mhasMadeNetworkCall);

        mProcessInBackgroundTask.execute(mLoaderData);
    }

    private class ProcessInBackgroundTask extends AsyncTask<LoaderData, Long, Boolean> {

        private boolean mShouldProcessResponse;

        public ProcessInBackgroundTask(final boolean shouldProcessResponse) {
            mShouldProcessResponse = shouldProcessResponse;
        }

        @Override
        protected Boolean doInBackground(final LoaderData... params) {
            final LoaderData loaderData = params[0];
            boolean success = false;
            final Context context = getContext();


            // Each step below overwrites success, so the last step that runs decides the result.
            // Example: a usable cache with showCacheDataFirst gives success equal to the query's
            // result.
            if (!mShouldProcessResponse && loaderData.isCacheOk(context)) {
                success = loaderData.loadCachedResultData(context);
            }

            if (mShouldShowCacheDataFirst) {
                //return from cache if available
                success = loaderData.query(context);
            }


            // Final data is reported true here whatever processing returned.
            if (mShouldProcessResponse) {
                success = (loaderData.processResponse(context)
                        && loaderData.query(context));

                reportFinalDataReturn(true);


            } else if (!mRequiresNetworkCall) {
                //only return as final call if we are not making a network call
                reportFinalDataReturn(true);
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Delivers this class's own reference, not the base class's field.
            mLoaderData.setSuccess(success);
            deliverResult(mLoaderData);

            if (mRegisterObserver) {
                registerObserver();
            }
        }
    }
}
