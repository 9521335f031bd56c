// Stand-in for the Appboy Android SDK 1.x (not served): shows in-app messages, as a plain dialog,
// over the activity registered last, asking the custom listener first.
package com.appboy.ui.inappmessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.appboy.enums.inappmessage.ClickAction;
import com.appboy.models.IInAppMessage;
import com.appboy.models.MessageButton;
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;

import java.util.ArrayDeque;
import java.util.List;

public class AppboyInAppMessageManager {
    private static final String TAG = "AppboyInAppMessageManager";
    private static AppboyInAppMessageManager sInstance;

    private final ArrayDeque<IInAppMessage> mQueue = new ArrayDeque<>();
    private IInAppMessageManagerListener mListener;
    private Activity mActivity;
    private AlertDialog mShowing;

    public static synchronized AppboyInAppMessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppboyInAppMessageManager();
        }
        return sInstance;
    }

    public void setCustomInAppMessageManagerListener(IInAppMessageManagerListener listener) {
        mListener = listener;
    }

    public void registerInAppMessageManager(Activity activity) {
        mActivity = activity;
        requestDisplayInAppMessage();
    }

    public void unregisterInAppMessageManager(Activity activity) {
        if (mActivity == activity) {
            if (mShowing != null && mShowing.isShowing()) {
                mShowing.dismiss();
            }
            mActivity = null;
        }
    }

    /**
     * Queues a message and shows it when an activity is registered.
     */
    public void addInAppMessage(IInAppMessage message) {
        if (message == null) {
            return;
        }
        if (mListener != null && mListener.onInAppMessageReceived(message)) {
            return;
        }
        mQueue.add(message);
        requestDisplayInAppMessage();
    }

    private void requestDisplayInAppMessage() {
        if (mActivity == null || (mShowing != null && mShowing.isShowing()) || mQueue.isEmpty()) {
            return;
        }
        final IInAppMessage message = mQueue.peek();
        InAppMessageOperation operation = mListener != null
                ? mListener.beforeInAppMessageDisplayed(message) : InAppMessageOperation.DISPLAY_NOW;
        if (operation == InAppMessageOperation.DISPLAY_LATER) {
            return;
        }
        mQueue.poll();
        if (operation == InAppMessageOperation.DISCARD) {
            requestDisplayInAppMessage();
            return;
        }
        show(mActivity, message);
    }

    private void show(final Activity activity, final IInAppMessage message) {
        // Every message shows as a plain AlertDialog with its text in a padded TextView, not as
        // the library's styled modal view with header, image and colours.
        TextView body = new TextView(activity);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        body.setPadding(pad, pad, pad, pad);
        body.setText(message.getMessage());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(body);
        List<MessageButton> buttons = message.getMessageButtons();
        if (buttons.size() > 0) {
            builder.setNegativeButton(buttons.get(0).getText(), null);
        }
        if (buttons.size() > 1) {
            builder.setPositiveButton(buttons.get(1).getText(), null);
        }
        final AlertDialog dialog = builder.create();
        final InAppMessageCloser closer = new InAppMessageCloser(dialog);
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null || !mListener.onInAppMessageClicked(message, closer)) {
                    performClickAction(activity, message.getClickAction(), message.getUri() == null ? null : message.getUri().toString());
                    closer.close(true);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mShowing == dialog) {
                    mShowing = null;
                }
                if (mListener != null) {
                    mListener.onInAppMessageDismissed(message);
                }
                requestDisplayInAppMessage();
            }
        });
        mShowing = dialog;
        dialog.show();
        bindButton(activity, dialog.getButton(DialogInterface.BUTTON_NEGATIVE), buttons, 0, closer);
        bindButton(activity, dialog.getButton(DialogInterface.BUTTON_POSITIVE), buttons, 1, closer);
    }

    private void bindButton(final Activity activity, View view, List<MessageButton> buttons, int index,
                            final InAppMessageCloser closer) {
        if (view == null || buttons.size() <= index) {
            return;
        }
        final MessageButton button = buttons.get(index);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null || !mListener.onInAppMessageButtonClicked(button, closer)) {
                    performClickAction(activity, button.getClickAction(), button.getUri() == null ? null : button.getUri().toString());
                    closer.close(true);
                }
            }
        });
    }

    /**
     * Only URI acts here; NEWS_FEED, which opens the news feed in the library, does nothing in
     * this stub, as does NONE.
     */
    private static void performClickAction(Activity activity, ClickAction action, String uri) {
        if (action == ClickAction.URI && uri != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri)));
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no activity for " + uri);
            }
        }
    }
}
