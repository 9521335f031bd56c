/*
 * Makes links inside a TextView clickable while still allowing free selection and scrolling. A tap
 * on a ClickableSpan selects it on press and runs its onClick on release. Other touches fall
 * through to the framework's Touch handling.
 */
package com.abc.abcnews.ui;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ABCMovementMethod extends ArrowKeyMovementMethod {
	@Override
	public void initialize(TextView widget, Spannable text) {
	    // Puts the cursor at the end of the text instead of the start.
	    Selection.setSelection(text, text.length());
	}
	@Override
	public void onTakeFocus(TextView widget, Spannable text, int dir) {
	    // Focus arriving downward keeps the current selection once the text is laid out. Every
	    // other direction moves the cursor to the end.
	    if ((dir & View.FOCUS_DOWN) != 0) {
	        if (widget.getLayout() == null) {
	            Selection.setSelection(text, text.length());
	        }
	    } else {
	    	Selection.setSelection(text, text.length());
	    }
	}
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
	    int action = event.getAction();    

	    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
	        int x = (int) event.getX();
	        int y = (int) event.getY();    

	        // Converts the touch point from view coordinates into layout coordinates by removing
	        // padding and adding scroll. This lets the line and character offset be found under
	        // the finger.
	        x -= widget.getTotalPaddingLeft();
	        y -= widget.getTotalPaddingTop();    

	        x += widget.getScrollX();
	        y += widget.getScrollY();    

	        Layout layout = widget.getLayout();
	        int line = layout.getLineForVertical(y);
	        int off = layout.getOffsetForHorizontal(line, x);    

	        ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);    

	        // Only the first span at the offset is used. Returning true consumes the event so
	        // Touch does not also scroll.
	        if (link.length != 0) {
	            if (action == MotionEvent.ACTION_UP) {
	                link[0].onClick(widget);
	            } else if (action == MotionEvent.ACTION_DOWN) {
	                Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
	            }    
	            return true;
	        }
	    }    

	    return Touch.onTouchEvent(widget, buffer, event);
	}
	@Override
	public boolean canSelectArbitrarily() {
		return true;
	}
}
