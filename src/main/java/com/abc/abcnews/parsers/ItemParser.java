/*
 * Contract for one pass that turns a list of markup strings and built objects into a new list.
 */
package com.abc.abcnews.parsers;

import android.content.Context;

import com.abc.abcnews.data.table.Story;

import java.util.ArrayList;

public interface ItemParser {
	
	ArrayList<Object> parse(ArrayList<Object> itemList, Context context, Story story);
}
