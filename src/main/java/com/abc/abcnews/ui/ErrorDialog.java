/*
 * Shows a non-cancelable alert dialog whose content view is an inflated error layout, with body
 * text picked from a message code and with retry and quit buttons. newInstance stores the layout
 * id and the message code in the fragment arguments, so both survive recreation. onAttach keeps
 * the host activity as the ErrorFragmentI callback. onCreateDialog reads the arguments back,
 * builds the view and wires both buttons to that callback, so the host activity must implement
 * ErrorFragmentI.
 */
package com.abc.abcnews.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.abc.abcnews.R;

/**
 * {@link android.support.v4.app.DialogFragment} styled for {@link com.abc.abcnews.ui.BaseFragment}
 * error messages. The type of message in the dialog can be specified with type
 * {@link com.abc.abcnews.ui.ErrorDialog#MESSAGE_GENERIC}, {@link com.abc.abcnews.ui.ErrorDialog#MESSAGE_SLIDESHOW},
 * {@link com.abc.abcnews.ui.ErrorDialog#MESSAGE_VIDEO} or {@link com.abc.abcnews.ui.ErrorDialog#MESSAGE_STARTSCREEN}.
 * The type of dialog, peek or full screen, is specified as well.
 *
 * Interface (see: {@link ErrorDialog.ErrorFragmentI}) is provided to allow parent activity
 * to take action in response to user interaction
 */
public class ErrorDialog extends DialogFragment
{
    @SuppressWarnings("unused")
    private static final String TAG = ErrorDialog.class.getCanonicalName();

    /**
     * Argument keys shared by newInstance and onCreateDialog. Changing one side alone makes getInt
     * return its default of 0 for that value.
     */
    private static final String KEY_MESSAGE = "key_message";
    private static final String KEY_TYPE = "key_type";
    
    /**
     * These are layout resource ids passed straight to the inflater. Any layout used as a type
     * must contain a TextView with id error_body.
     */
    public static final int TYPE_FULL_SCREEN = R.layout.frag_error_fullscreen;
    public static final int TYPE_PEEK = R.layout.frag_error_peek;

    /**
     * Message codes mapped to body strings in the switch in onCreateDialog. A code outside 0 to 3
     * leaves the body text as the layout provides it.
     */
    public static final int MESSAGE_SLIDESHOW = 0;
    public static final int MESSAGE_VIDEO = 1;
    public static final int MESSAGE_GENERIC = 2;
    public static final int MESSAGE_STARTSCREEN = 3;
    
    /**
     * type is a layout id such as TYPE_PEEK and message is one of the MESSAGE_ codes. Both go into
     * the arguments rather than fields, so the system can rebuild the fragment with the same
     * values.
     */
    public static ErrorDialog newInstance(final int type, final int message) {
        ErrorDialog errorDialog = new ErrorDialog();

        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putInt(KEY_MESSAGE, message);
        errorDialog.setArguments(args);

        return errorDialog;
    }

    //------------------------------------------------------------------------
    // Members
    //------------------------------------------------------------------------

    ErrorFragmentI mErrorFragmentI;
    View mRoot;
    TextView mBody;
    Button mCloseButton;
    Button mRetryButton;

    //------------------------------------------------------------------------
    // Lifecycle
    //------------------------------------------------------------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException when the host activity does not implement ErrorFragmentI. The
        // callback is kept for the two button handlers.
        mErrorFragmentI = (ErrorFragmentI)activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = getArguments().getInt(KEY_TYPE);
        int message = getArguments().getInt(KEY_MESSAGE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the AlertDialog hosts the view once builder.setView
        // attaches it below.
        mRoot = getActivity().getLayoutInflater().inflate(type, null);
        mBody = (TextView)mRoot.findViewById(R.id.error_body);

        switch (message) {
            case MESSAGE_GENERIC:
                mBody.setText(getResources().getString(R.string.error_body_generic));
                break;
            case MESSAGE_SLIDESHOW:
                mBody.setText(getResources().getString(R.string.error_body_slideshow));
                break;
            case MESSAGE_VIDEO:
                mBody.setText(getResources().getString(R.string.error_body_video));
                break;
            case MESSAGE_STARTSCREEN:
                mBody.setText(getResources().getString(R.string.error_body_startscreen));
                break;
        }

        builder.setPositiveButton(R.string.error_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Skips the callback when the click arrives while the fragment is detached or the
                // activity is finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    mErrorFragmentI.onRetryButtonClicked();
                }
            }
        });

        builder.setNegativeButton(R.string.error_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    mErrorFragmentI.onCloseButtonClicked();
                }
            }
        });

        // Back presses and outside taps do not dismiss the dialog, so it closes only through retry
        // or quit.
        setCancelable(false);
        builder.setView(mRoot);

        return builder.create();
    }

    //------------------------------------------------------------------------
    // Interfaces
    //------------------------------------------------------------------------

    /**
     * Provide a way for parent activity to react to user inputs
     */
    public interface ErrorFragmentI {
        public void onCloseButtonClicked();
        public void onRetryButtonClicked();
    }

}
