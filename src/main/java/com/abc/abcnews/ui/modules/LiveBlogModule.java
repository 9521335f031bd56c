/*
 * Holds the current live blog and keeps polling for it with a task reposted on a main-looper
 * Handler. The polling interval switches between a short, a long and a quiet period depending on
 * content, dismissal and loader errors. Each run of the task builds a new LiveBlogDataLoader for
 * this module, and fetched data comes back through onLiveBlogDataAvailable. That method stores the
 * blog, rechecks whether it may be shown (which also resets the timer) and notifies the listener.
 * Dismissals are saved per blog id with a millisecond timestamp and hide the blog until the quiet
 * period has passed.
 */
package com.abc.abcnews.ui.modules;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.abc.abcnews.data.WebConfigurationManager;
import com.abc.abcnews.data.loader.LiveBlogDataLoader;
import com.abc.abcnews.data.table.LiveBlog;
import com.abc.abcnews.model.Module;
import com.abc.abcnews.model.ModuleRecyclerViewType;
import com.abc.abcnews.model.ModuleType;
import com.abc.abcnews.util.DismissedLiveBlogEntry;
import com.abc.abcnews.util.DismissedLiveBlogStore;

public class LiveBlogModule extends Module implements LiveBlogHttpResponseCallback {

    private Context mContext;

    private LiveBlog mLiveBlog;
    private LiveBlogDataLoader mLiveBlogLoader;


    private LiveBlogAvailableListener mLiveBlogAvailableListener;

    private long mLiveBlogRefreshCallInterval;
    private Handler mLiveBlogRefreshHandler;
    private DismissedLiveBlogStore mLiveBlogStore;
    private DismissedLiveBlogEntry mDismissedEntry;
    /**
     * Each run reposts itself in finally, so polling continues even when building the loader
     * throws. Only stopLiveBlogRefreshTimerHandler ends it.
     */
    private Runnable liveBlogRefreshTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Inside the anonymous Runnable, this would be the Runnable, so the module is
                // fetched through returnThisLiveBlogModule.
                mLiveBlogLoader = new LiveBlogDataLoader(returnThisLiveBlogModule());
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                mLiveBlogRefreshHandler.postDelayed(this, mLiveBlogRefreshCallInterval);
            }
        }
    };

    /**
     * Starts with an empty LiveBlog so later equals and item checks have a non-null object. No
     * timer is posted until one of the refresh-time setters runs.
     */
    public LiveBlogModule(Context context, LiveBlogAvailableListener liveBlogListener) {
        mLiveBlog = new LiveBlog();

        mContext = context;

        mLiveBlogLoader = new LiveBlogDataLoader(this);

        mLiveBlogRefreshHandler = new Handler(Looper.getMainLooper());

        if (liveBlogListener != null) {
            mLiveBlogAvailableListener = liveBlogListener;
        }
    }

    /**
     * Takes seconds and stores milliseconds, for example 300 becomes 300000. Stopping first clears
     * every pending post on the handler, so only one refresh is scheduled at a time.
     */
    private void setAndStartLiveBlogRefreshTime(int refreshCallInterval) {
        mLiveBlogRefreshCallInterval = refreshCallInterval * 1000;
        stopLiveBlogRefreshTimerHandler();
        startLiveBlogRefreshTimerHandler();
    }

    /**
     * A fetched blog counts as changed whenever LiveBlog.equals reports a difference.
     */
    private boolean shouldUpdateLiveBlog(LiveBlog fetchedLiveBlog) {
        boolean ret = false;

        if (!mLiveBlog.equals(fetchedLiveBlog)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Switches polling to the quiet period and records the blog id with the current time in
     * milliseconds. isDismissedLiveBlog later parses that time back. The entry object is reused
     * across dismissals.
     */
    public void dismissLiveBlog() {
        setQuietTimeLiveBlogRefreshTime();

        if (mLiveBlogStore == null) {
            mLiveBlogStore = new DismissedLiveBlogStore(mContext);
        }

        if (mDismissedEntry == null) {
            mDismissedEntry = new DismissedLiveBlogEntry();
        }

        mDismissedEntry.eventId = mLiveBlog.liveBlogId;
        mDismissedEntry.timestamp = Long.toString(System.currentTimeMillis());
        mLiveBlogStore.addDismissedLiveBlogEntry(mDismissedEntry);
    }

    public LiveBlog getLiveBlog() {
        return mLiveBlog;
    }

    @Override
    public ModuleRecyclerViewType getModuleRecyclerViewType() {
        return ModuleRecyclerViewType.LIVE_BLOG;
    }

    @Override
    public ModuleType getType() {
        return ModuleType.LIVE_BLOG;
    }

    /**
     * Has side effects: every call reschedules polling. Content sets the short interval, no
     * content sets the long one, and a recent dismissal sets the time left in the quiet period.
     */
    public boolean hasLiveBlogToShow() {
        if (mLiveBlog != null && mLiveBlog.getLiveBlogItems() != null && mLiveBlog.getNumItems() > 0 &&
                !TextUtils.isEmpty(mLiveBlog.liveBlogId)) {
            setShortLiveBlogRefreshTime();

            // The store is opened before the dismissal check, so stored dismissals are always
            // checked.
            if (mLiveBlogStore == null) {
                mLiveBlogStore = new DismissedLiveBlogStore(mContext);
            }

            if (mLiveBlogStore != null) {
                mDismissedEntry = mLiveBlogStore.getDismissedLiveBlogEntry(mLiveBlog.liveBlogId);

                if (mDismissedEntry != null) {
                    if (isDismissedLiveBlog()) {
                        // Example: with a 10-minute quiet timer and a dismissal 120 s ago, 120 <
                        // 600, so the next poll is set 480 s out and the blog stays hidden.
                        long startTime = Long.parseLong(mDismissedEntry.timestamp);
                        long endTime = System.currentTimeMillis();

                        // seconds elapsed since the live blog was dismissed
                        long time = ((endTime - startTime) / 1000);
                        // Without main config, a dismissed blog is treated as not showable.
                        if (WebConfigurationManager.getInstance().getMainConfigData() == null) {
                            return false;
                        }
                        if (time < WebConfigurationManager.getInstance().getMainConfigData().getLiveBlogQuietTimerInMinutes() * 60) {
                            setAndStartLiveBlogRefreshTime((int)(WebConfigurationManager.getInstance().getMainConfigData().getLiveBlogQuietTimerInMinutes() * 60 - time));

                            return false;
                        }
                    }
                }
            }

            return true;
        }

        // Reached when the blog has no items, no id or is null.
        setLongLiveBlogRefreshTime();

        return false;
    }

    /**
     * mDismissedEntry must be non-null and hold a numeric timestamp, or parsing throws. A negative
     * timestamp counts as not dismissed.
     */
    public boolean isDismissedLiveBlog() {
        long startTime = Long.parseLong(mDismissedEntry.timestamp);
        long endTime = System.currentTimeMillis();

        if (startTime < 0) {
            return false;
        }

        boolean ret = false;
        if (WebConfigurationManager.getInstance().getMainConfigData() != null) {
            ret = (startTime + WebConfigurationManager.getInstance().getMainConfigData().getLiveBlogQuietTimerInMinutes() * 60 * 1000 > endTime);
        }

        // Once the window has passed, or config is missing, the stored dismissal is removed, so
        // the blog can show again.
        if (!ret) {
            mLiveBlogStore.removeDismissedLiveBlogEntry();
        }

        return ret;
    }

    public boolean isLoaderAtMaxErrors() {
         return mLiveBlogLoader.isAtMaxErrorCount();
    }

    @Override
    public void onLiveBlogDataAvailable(LiveBlog liveBlog) {
        boolean needUpdate = false;

        if (liveBlog.getLiveBlogItems() != null && !liveBlog.getLiveBlogItems().isEmpty()) {
            if (mLiveBlog.getLiveBlogItems() != null && !mLiveBlog.getLiveBlogItems().isEmpty()) {
                if (shouldUpdateLiveBlog(liveBlog)) {
                    needUpdate = true;
                }
            }

            setLiveBlog(liveBlog);

            // Runs after setLiveBlog so the check sees the new data. Its timer change can then be
            // overridden by the long interval below.
            if (hasLiveBlogToShow() && mLiveBlogAvailableListener != null) {
                mLiveBlogAvailableListener.liveBlogAvailable(this, needUpdate);
            }

            if (mLiveBlogLoader != null) {
                if (isLoaderAtMaxErrors()) { // reset timer back to long poll
                    setLongLiveBlogRefreshTime();
                }
            }

        }
        else {
            // An empty or missing item list backs polling off to the quiet period, and the stored
            // blog is kept.
            setQuietTimeLiveBlogRefreshTime();
        }
    }

    public LiveBlogModule returnThisLiveBlogModule() {
        return this;
    }

    /**
     * A null argument is ignored, so mLiveBlog never becomes null through this setter.
     */
    public void setLiveBlog(LiveBlog lb) {
        if (lb != null) {
            mLiveBlog = lb;
        }
    }
    /**
     * The long interval comes in minutes and the quiet interval below in minutes as well, both
     * turned into seconds here. The short interval is already in seconds. Each setter does nothing
     * when main config is missing.
     */
    public void setLongLiveBlogRefreshTime() {
        if (WebConfigurationManager.getInstance().getMainConfigData() != null) {
            setAndStartLiveBlogRefreshTime(WebConfigurationManager.getInstance().getMainConfigData().getCheckForLiveBlogPollingIntervalInMinutes() * 60);
        }
    }

    public void setQuietTimeLiveBlogRefreshTime() {
        if (WebConfigurationManager.getInstance().getMainConfigData() != null) {
            setAndStartLiveBlogRefreshTime(WebConfigurationManager.getInstance().getMainConfigData().getLiveBlogQuietTimerInMinutes() * 60);
        }
    }

    public void setShortLiveBlogRefreshTime() {
        if (WebConfigurationManager.getInstance().getMainConfigData() != null) {
            setAndStartLiveBlogRefreshTime(WebConfigurationManager.getInstance().getMainConfigData().getLiveBlogIsLivePollingIntervalInSeconds());
        }
    }

    /**
     * An interval of zero or less posts nothing, so polling stays off.
     */
    public void startLiveBlogRefreshTimerHandler() {
        if (mLiveBlogRefreshCallInterval > 0) {
            mLiveBlogRefreshHandler.postDelayed(liveBlogRefreshTask, mLiveBlogRefreshCallInterval);
        }
    }

    /**
     * Removes every pending callback and message on this handler, not only the refresh task.
     */
    public void stopLiveBlogRefreshTimerHandler() {
        mLiveBlogRefreshHandler.removeCallbacksAndMessages(null);
    }


}
