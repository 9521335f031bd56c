package com.abc.abcnews.data.loader;

import android.util.Log;

import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.network.OkHttpRequestManager;
import com.abc.abcnews.data.table.LiveBlog;
import com.abc.abcnews.ui.modules.LiveBlogHttpResponseCallback;
import com.abc.abcnews.util.AbcNewsUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live blog data loader sends an async request and does not perform load cache ops
 */
public class LiveBlogDataLoader {

    // Log Tag
    private static final String TAG = LiveBlogDataLoader.class.getCanonicalName();

    // Maximum number of errors allowed
    private static int MAX_ERROR_COUNT = 20;
    // The current error count
    private static int liveBlogErrorCount = 0;

    // Callback used to respond to live blog data events
    private LiveBlogHttpResponseCallback mLiveBlogDataListener;

    /**
     * Creates a new live blog data loader, given a valid liveBlogDataListener
     *
     * @param liveBlogDataListener
     *         the listener to respond to live blog data events
     */
    public LiveBlogDataLoader(LiveBlogHttpResponseCallback liveBlogDataListener) {

        // Valid listener
        if (liveBlogDataListener != null) {
            // A null listener leaves the field null, and parsed blogs are then dropped.
            mLiveBlogDataListener = liveBlogDataListener;
        }

        // The URL
        String endpoint = null;

        // Get the scribble live url
        if ( (WebConfigurationManager.getInstance().getMainConfigData() != null)
                && (WebConfigurationManager.getInstance().getMainConfigData().getApis() != null)) {

            // Obtain the url
            endpoint = WebConfigurationManager
                    .getInstance().getMainConfigData().getApis()
                    .getScribbleLive();
        }

        // Perform the request and send the live blog data to the listener in a callback
        if(AbcNewsUtil.isValidUrl(endpoint)) {

            // Perform the async data call
            OkHttpRequestManager.enqueueRequest(endpoint, new Callback() {

                // Error
                @Override
                public void onFailure(final Call call, IOException e) {
                    // Network failures are printed and count toward the error limit.
                    e.printStackTrace();
                    liveBlogErrorCount++;
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {

                    // Check if we could get data
                    if (!response.isSuccessful()) {
                        // Non-success status codes skip parsing and raise the error count.
                        liveBlogErrorCount++;
                        response.close();
                        throw new IOException("LiveBlogDataLoader - OkHttp Response, Unexpected Code " + response);
                    } else {

                        // Try to Parse Live Blog
                        try {

                            // Ensure there is data
                            if(response.body() == null) {
                                // A missing body also raises the count, which is static and shared
                                // by all loaders. isAtMaxErrorCount turns true at 20 failures
                                // with no successful parse in between.
                                liveBlogErrorCount++;
                                return;
                            }

                            // Parse Live Blog
                            String json = response.body().string();

                            JSONObject jsonObject = new JSONObject(json);
                            // Delivers to the listener before the count resets, so an exception
                            // thrown by the listener skips the reset.
                            parseLiveBlog(jsonObject);

                            // Reset the error count
                            liveBlogErrorCount = 0;
                        } catch (Exception e) {

                            // An e is thrown and e is not empty message
                            if (e.getMessage() != null) {
                                // Android's Log rejects a null message, hence the check.
                                Log.e(TAG, e.getMessage());
                            } else {
                                Log.d(TAG, "Parse Live Blog failed but there was no error message");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Parsing Scribble Live JSON response
     */
    private void parseLiveBlog(JSONObject jsonObject) throws JSONException {

        // Parse JSON into a live blog
        LiveBlog liveBlog = LiveBlog.parseFromJson(jsonObject);

        // Valid live blog and data listener
        if(mLiveBlogDataListener != null)
            mLiveBlogDataListener.onLiveBlogDataAvailable(liveBlog);
    }

    /**
     * Checks if the maximum number of attempts has been exhausted for the scribblelive response
     *
     * @return
     *          {true if there have been too many subsequent errors when requesting scribblelive data}
     */
    public boolean isAtMaxErrorCount() {

        // Error count exceeds max errors allowed
        if(liveBlogErrorCount >= MAX_ERROR_COUNT)
            return true;
        else
            return false;
    }
}
