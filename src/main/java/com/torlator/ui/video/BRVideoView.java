package com.torlator.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video player surface of a {@link BRIntegratedVideoView}.
 */
public class BRVideoView extends VideoView {

    public BRVideoView(Context context) {
        super(context);
    }

    public BRVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BRVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
