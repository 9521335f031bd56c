package com.abc.abcnews.adapters;

import com.abc.abcnews.data.LocalVideoViewItem;

/**
 * Alert sign-up widget row in the local video list. It carries no data; the widget is built from
 * the main config when the row is bound.
 */
public class AlertWidgetLocalVideoWrapper implements LocalVideoViewItem {
}
