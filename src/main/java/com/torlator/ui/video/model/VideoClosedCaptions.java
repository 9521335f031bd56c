package com.torlator.ui.video.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The closed captions of one video, in the order they were read.
 */
public class VideoClosedCaptions {
    private final List<ClosedCaptionLine> mCaptionLines = new ArrayList<>();

    public void addCaptionLine(ClosedCaptionLine line) {
        mCaptionLines.add(line);
    }

    /** The text on screen at the given position (ms): the lines shown then, one per row. */
    public String getCaptionTextAt(int positionMs) {
        StringBuilder text = new StringBuilder();
        for (ClosedCaptionLine line : mCaptionLines) {
            if (line.isShownAt(positionMs) && line.getCaptionText() != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line.getCaptionText());
            }
        }
        return text.toString();
    }
}
