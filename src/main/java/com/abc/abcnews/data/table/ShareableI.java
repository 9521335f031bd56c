/*
 * Something that can supply a share link, title and message.
 */
package com.abc.abcnews.data.table;

import android.content.Context;

public interface ShareableI {
	String getShareLink();
	String getShareShortMessage(boolean includeTagline, Context context);
	String getShareTitle();
}
