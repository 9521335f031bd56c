package com.abc.abcnews.data;

/**
 * Divider item in the local video list.
 */
public class LocalVideoDivider implements LocalVideoViewItem{

}
