/*
 * Handles one city's feed request. The body is read on the HTTP thread, then posted to the main
 * thread, where it is stored in the database and counted. All callbacks of one city load share a
 * CallbackCounter, and the one whose answer brings it to zero starts the videos loader. Failures
 * are counted the same way, and after onDestroy nothing is stored or counted.
 */
package com.abc.abcnews.ui.sections;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;

import com.abc.abcnews.adapters.LocalVideoRecyclerViewAdapter;
import com.abc.abcnews.data.loader.AbcLoaderHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Callback for the network call. Once the xml is returned the local video data for that url is updated.
 * Once every url has returned, the loader for the videos is started.
 */
class LocalVideoHttpCallback implements Callback {
    private Context mContext;
    private String mUrl;
    /**
     * Shared with every other callback of the same city load; each answered or failed request
     * decrements it once.
     */
    private CallbackCounter mCounter;
    /**
     * Set only by the callback that brings the counter to zero, so only that one has a videos
     * loader callback to destroy.
     */
    private LocalVideoLoaderCallback mCallback;
    private LoaderManager mLoaderManager;
    private LocalVideoRecyclerViewAdapter mContentAdapter;
    private ViewRevealer mRevealer;

    LocalVideoHttpCallback(Context context, String url, CallbackCounter counter,
                           LoaderManager loaderManager, LocalVideoRecyclerViewAdapter contentAdapter,
        ViewRevealer revealer) {
        mContext = context;
        mUrl = url;
        mCounter = counter;
        mLoaderManager = loaderManager;
        mContentAdapter = contentAdapter;
        mRevealer = revealer;
    }

    // PRIVATE ======================
    private void updateDatabaseAndInitRecyclerView(String xml) {
        // After onDestroy the response is dropped without storing it or touching the counter.
        if (null == mContext) {
            return;
        }
        AbcLoaderHelper.parseAndUpdateLocalVideoChannelItems(xml, mUrl, mContext);
        initRecyclerViewWhenAllReturned();
    }

    private void initRecyclerViewWhenAllReturned() {
        // The context check comes first, so a destroyed callback never decrements the counter.
        // With three requests the counter goes from 3 to 2 to 1, returning false each time, and
        // the third answer brings it to 0, returning true, so the loader starts once.
        if(null != mContext && mCounter.shouldRunCallback()) {
            mCallback = new LocalVideoLoaderCallback(mContext, mContentAdapter, mRevealer);
            mLoaderManager.initLoader(LocalVideoLoaderCallback.LOADER_LOCAL_WITH_VIDEOS, null, mCallback);
        }
    }

    // PUBLIC ======================
    public void onDestroy() {
        mContext = null;

        if(null != mCallback) {
            mCallback.onDestroy();
            mCallback = null;
        }
    }

    // INTERFACE - okhttp3.Callback =====
    @Override
    public void onFailure(Call call, IOException e) {
        // A failed city counts too, so the other cities' videos still load.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread so counting and initLoader run on the same thread as
                // successful answers; the exception is ignored, so onResponse may pass null.
                initRecyclerViewWhenAllReturned();
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (null != response && null != response.body()) {
            final String xml;
            try {
                // The body is read here, off the main thread; a read error counts as a failed
                // request, so the counter still moves.
                xml = response.body().string();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }

            // Only the read string crosses to the main thread, where the database update and
            // counting happen.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateDatabaseAndInitRecyclerView(xml);
                }
            });
        } else {
            // A null response or a null body counts as a failure.
            onFailure(call, null);
        }
    }
}
