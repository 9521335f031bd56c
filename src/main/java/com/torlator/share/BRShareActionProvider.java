/*
 * Supplies a share menu action whose action view is a BRShareChooserView created once in the
 * constructor and reused. The target list is passed to the chooser when setShareTargetList is
 * called, and a chosen position comes back through onShareTargetSelected, which forwards it with
 * the current list to a weakly held listener.
 */
package com.torlator.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ActionProvider;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class BRShareActionProvider extends ActionProvider {

    /**
     * Told which target of the list the user chose.
     */
    public interface ShareTargetSelectedListener {
        /**
         * position is an index into targetList.
         */
        void onShareTargetSelected(BRShareTargetList targetList, int position);
    }

    private static final String TAG = "BRShareActionProvider";

    private Context mContext;

    private BRShareTargetList        mShareTargetList;
    private BRShareChooserView       mChooserView;
    /**
     * Starts as an empty weak reference, so selections made before a listener is set are dropped,
     * and the caller must keep the listener reachable elsewhere.
     */
    protected WeakReference<ShareTargetSelectedListener> mListenerRef = new WeakReference<ShareTargetSelectedListener>(
            null);

    /**
     * Used when a menu inflates the provider from actionProviderClass; shows the platform's share
     * icon.
     */
    public BRShareActionProvider(Context context) {
        this(context, android.R.drawable.ic_menu_share);
    }

    /**
     * No field is set before this body runs, so the target list is still null here and the chooser
     * starts without one until setShareTargetList supplies it.
     */
    public BRShareActionProvider(Context context, int shareIcon) {
        super(context);
        mContext = context;
        BRShareChooserView chooser = new BRShareChooserView(mContext);
        // Gives the chooser a reference back to this provider.
        chooser.setProvider(this);

        if (mShareTargetList == null) {
            Log.w(TAG, "setShareTargetList should have been called");
        }
        chooser.setTargetList(mShareTargetList);
        mChooserView = chooser;

        mChooserView.setShareIcon(shareIcon);
    }

    @Override
    @Deprecated
    public View onCreateActionView() {
        // Returns the same chooser instance on every call.
        return mChooserView;
    }

    /**
     * Does nothing when no listener was set or the listener has been garbage collected.
     */
    public void onShareTargetSelected(int position) {
        ShareTargetSelectedListener listener = mListenerRef.get();
        if (listener != null) {
            listener.onShareTargetSelected(mShareTargetList, position);
        }
    }

    public void setIcon(int drawableResId) {
        mChooserView.setShareIcon(drawableResId);
    }

    public void setIsDark(boolean isDark) {
        mChooserView.setIsDark(isDark);
    }

    /**
     * Can be called after construction; the new list replaces the chooser's current one.
     */
    public void setShareTargetList(BRShareTargetList list) {
        mShareTargetList = list;

        if (mChooserView != null) {
            mChooserView.setTargetList(mShareTargetList);
        }
    }

    /**
     * Passing null clears the listener, because the reference is replaced rather than updated.
     */
    public void setShareTargetSelectedListener(ShareTargetSelectedListener listener) {
        // listener might be null
        mListenerRef = new WeakReference<ShareTargetSelectedListener>(listener);
    }

}
