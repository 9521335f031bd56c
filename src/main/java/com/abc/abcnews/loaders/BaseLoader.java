/*
 * Loads a LoaderData and hands it to the support Loader framework. onStartLoading picks one of
 * three paths. If the data is already successful it is delivered at once. If the cache is usable
 * it is processed in a background task. Otherwise an HTTP request is enqueued, and a successful
 * response is processed in a background task. Each background task sets the success flag on the
 * main thread and calls deliverResult. Failures are posted to the main looper and delivered with
 * success false. An optional ContentObserver on the data's content URI re-queries and redelivers
 * whenever that URI changes.
 */
package com.abc.abcnews.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;

import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.torlator.tools.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class BaseLoader extends Loader<LoaderData> {

    public static final String TAG = BaseLoader.class.getSimpleName();
    private ContentObserver mContentObserver;
    private Call mNetworkRequest;
    /**
     * The data being loaded. After the first delivery, deliverResult replaces it with a clone, so
     * later steps work on the most recently delivered instance.
     */
    private LoaderData loaderData;
    private ProcessInBackgroundTask mProcessInBackgroundTask;
    private boolean mHasDeliveredOnce = false;
    /**
     * When true, registerObserver is called after each background processing task completes.
     */
    private boolean mRegisterObserver;
    private Handler mHandler;

    /**
     * Passes false for registerObserver, so the URI is only watched if registerObserver is called
     * directly.
     */
    public BaseLoader(final Context context, final LoaderData loaderData) {
        this(context, loaderData, false);
    }

    public BaseLoader(final Context context, final LoaderData loaderData, final boolean registerObserver) {
        super(context);
        this.loaderData = loaderData;
        Log.v(TAG, "BaseLoader Constructor");
        mRegisterObserver = registerObserver;
    }

    /**
     * Created lazily with the no-argument Handler constructor, which binds it to the calling
     * thread's looper. In this class the first call comes from onPostExecute, so it binds to the
     * main thread.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

    private void prequery() {
        new PreQueryTask().execute(loaderData);
    }

    @Override
    public void deliverResult(final LoaderData loaderData) {
        Log.v(TAG, "deliverResult()");
        // Results that arrive while the loader is stopped are dropped, and the stored data is left
        // as it was.
        if (isStarted()) {

            LoaderData dataToDeliver = loaderData;

            // From the second delivery on, a shallow clone is delivered, so each delivery is a
            // different object from the one before. The support LoaderManager only calls
            // onLoadFinished again when the delivered instance changes.
            if (mHasDeliveredOnce) {
                dataToDeliver = loaderData.clone();
            }

            this.loaderData = dataToDeliver;

            super.deliverResult(this.loaderData);

            mHasDeliveredOnce = true;

            // Runs only after super.deliverResult has returned, so the data is cleaned up once the
            // listener has been handed it.
            this.loaderData.postDeliveryCleanup(getContext());
        }
    }

    public LoaderData getLoaderData() {
        return loaderData;
    }

    /**
     * Notifies the loader that it is no longer being managed by its LoaderManager. As a result, it
     * will not receive any further updates from the system.
     */
    @Override
    protected void onAbandon() {
        Log.v(TAG, "onAbandon()");
        super.onAbandon();
    }

    public void onContentObserverChange() {
        Log.v(TAG, "onContentObserverChange()");
        // The URI changed, so the current data is re-queried on a background thread. It is
        // delivered again only if the query succeeds.
        new ContentObserverRequeryTask().execute(loaderData);
    }

    @Override
    protected void onForceLoad() {
        Log.v(TAG, "onForceLoad()");
        super.onForceLoad();
    }

    @Override
    protected void onReset() {
        // Cancelling the in-flight call, resetting the data and unregistering the observer all
        // happen at most once, until the loader is started again.
        if (!isReset()) {
            Log.v(TAG, "onReset()");

            if (loaderData != null) {
                if (mNetworkRequest != null) {
                    mNetworkRequest.cancel();
                }

                loaderData.reset();
            }
            if (mContentObserver != null) {
                unregisterObserver();
            }
        }
        super.onReset();
    }

    @Override
    protected void onStartLoading() {
        Log.v(TAG, "onStartLoading()");

        if (loaderData == null) {
            Log.e(TAG, "LoaderData was null when onStartLoading was called");
            return;
        }

        // Example: isSuccess false and isCacheOk true leads to processInBackground, which loads
        // the cache and then queries. With both false, an optional pre-query runs and then the
        // network request is made.
        if (loaderData.isSuccess()) {
            Log.v(TAG, "Result is already ready locally");
            deliverResult(loaderData);
        } else if (loaderData.isCacheOk(getContext())) {
            Log.v(TAG, "LoaderData indicates cache ok, processing in background.");
            processInBackground();
        } else {
            // The pre-query task and the network request run at the same time. The pre-query can
            // deliver local data before the download finishes, and that result is later replaced
            // by the processed response.
            if (loaderData.shouldPreQuery()) {
                Log.v(TAG, "LoaderData indicates that we should pre-query and return result before downloading.");
                prequery();
            }
            performHttpRequest(loaderData);
        }
    }

    @Override
    protected void onStopLoading() {
        Log.v(TAG, "onStopLoading()");
        super.onStopLoading();
    }

    /**
     * If getHttpRequest returns null, nothing is enqueued and this method delivers nothing.
     */
    protected void performHttpRequest(final LoaderData loaderData) {
        final Request httpRequest = loaderData.getHttpRequest();

        if (httpRequest != null) {
            mNetworkRequest = OkHttpRequestManager.enqueueRequest(httpRequest, new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    reportFailure();
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    Log.v(TAG, "onHttpClientResult()");
                    // The response is stored before its status is checked, so processResponse in
                    // the background task can read it.
                    loaderData.setHttpResponse(response);
                    if (response.isSuccessful()) {
                        processInBackground();
                    } else {
                        reportFailure();
                    }
                }
            });
        }
    }

    protected void processInBackground() {
        Log.v(TAG, "processInBackground");

        // cancel(false) does not interrupt a running doInBackground, but AsyncTask then skips
        // onPostExecute for that task, so only the newest task delivers.
        if (mProcessInBackgroundTask != null) {
            mProcessInBackgroundTask.cancel(false);
        }

        mProcessInBackgroundTask = new ProcessInBackgroundTask();

        mProcessInBackgroundTask.execute(loaderData);
    }

    public void registerObserver() {
        // Skips registration when there is no data, no content URI, or an observer is already
        // registered. This makes repeated calls from onPostExecute harmless.
        if (loaderData != null && loaderData.getContentUri() != null && mContentObserver == null) {
            mContentObserver = new CursorContentObserver(getHandler(), this);

            // notifyForDescendants is false, so only changes to this exact URI trigger onChange.
            getContext().getContentResolver().registerContentObserver(loaderData.getContentUri(), false, mContentObserver);
        }
    }

    protected void reportFailure() {
        Log.v(TAG, "reportFailure()");
        // Posted to the main looper because network callbacks may arrive on other threads, and
        // deliverResult is meant to run on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaderData.setSuccess(false);
                deliverResult(loaderData);
            }
        });
    }

    /**
     * Only swaps the reference. It does not start, cancel or deliver anything.
     */
    public void setLoaderData(final LoaderData loaderData) {
        this.loaderData = loaderData;
    }

    public void unregisterObserver() {
        if (mContentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    /**
     * Static and holding a WeakReference, so a registration left in the ContentResolver does not
     * keep the loader reachable. Once the loader is collected, changes are ignored.
     */
    private static class CursorContentObserver extends ContentObserver {
        WeakReference<BaseLoader> mLoaderRef;

        public CursorContentObserver(final Handler handler, final BaseLoader loader) {
            super(handler);

            mLoaderRef = new WeakReference<BaseLoader>(loader);
        }

        @Override
        public void onChange(final boolean selfChange) {
            final BaseLoader loader = mLoaderRef.get();
            if (loader != null) {
                loader.onContentObserverChange();
            }
        }
    }

    private class ContentObserverRequeryTask extends AsyncTask<LoaderData, Long, Boolean> {

        @Override
        protected Boolean doInBackground(final LoaderData... params) {
            Log.v(TAG, "ContentObserverRequeryTask - doInBackground()");
            return params[0].query(getContext());
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Log.v(TAG, "PreQueryTask - onPostExecute()");
            // A failed re-query leaves the previously delivered data in place.
            if (success) {
                loaderData.setSuccess(success);
                deliverResult(loaderData);
            }
        }
    }

    private class PreQueryTask extends AsyncTask<LoaderData, Long, Boolean> {

        @Override
        protected Boolean doInBackground(final LoaderData... params) {
            Log.v(TAG, "PreQueryTask - doInBackground()");
            return params[0].query(getContext());
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Log.v(TAG, "PreQueryTask - onPostExecute()");
            // Delivered whatever the query result is, so a failed pre-query shows up as success
            // false before the network result arrives.
            loaderData.setSuccess(success);
            deliverResult(loaderData);
        }
    }

    private class ProcessInBackgroundTask extends AsyncTask<LoaderData, Long, Boolean> {

        @Override
        protected Boolean doInBackground(final LoaderData... params) {
            Log.v(TAG, "ProcessInBackgroundTask - doInBackground()");
            final LoaderData loaderData = params[0];
            final boolean success;

            // With &&, query runs only if loading the cache or processing the response succeeds
            // first. Otherwise the task returns false.
            if (loaderData.isCacheOk(getContext())) {
                success = loaderData.loadCachedResultData(getContext())
                        && loaderData.query(getContext());
            } else {
                success = loaderData.processResponse(getContext())
                        && loaderData.query(getContext());
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Log.v(TAG, "ProcessInBackgroundTask - onPostExecute()");
            loaderData.setSuccess(success);
            deliverResult(loaderData);
            // Called after every completed task; registerObserver's own check keeps the observer
            // registered only once.
            if (mRegisterObserver) {
                registerObserver();
            }
        }
    }
}
