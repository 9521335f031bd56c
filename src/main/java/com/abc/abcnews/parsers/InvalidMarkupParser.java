/*
 * Removes inline <script> blocks and CDATA sections from the text of a parsed item list. Adjacent
 * strings are merged first, so a block split across items is found whole. Non-string items pass
 * through in order. An unterminated block drops everything from its opening marker onward.
 */
package com.abc.abcnews.parsers;

import android.content.Context;

import com.abc.abcnews.data.table.Story;

import java.util.ArrayList;

public class InvalidMarkupParser implements ItemParser {
	
	private ArrayList<Object> combineStringItems(ArrayList<Object> itemList) {
		ArrayList<Object> combinedObjects = new ArrayList<Object>();
		StringBuilder combinedString = new StringBuilder();
		for(Object item: itemList) {
			if(item instanceof String) {
				combinedString.append((String)item);
			} else {
				// A string, possibly empty, is pushed before every non-string item, so two views
				// in a row get an empty string between them.
				combinedObjects.add(combinedString.toString());
				combinedString = new StringBuilder();
				combinedObjects.add(item);
			}
		}
		if(combinedString.length() > 0) {
			combinedObjects.add(combinedString.toString());
		}
		return combinedObjects;
	}

	@Override
	public ArrayList<Object> parse(ArrayList<Object> itemList, Context context, Story story) {
		ArrayList<Object> resultList = new ArrayList<Object>();
		itemList = combineStringItems(itemList);
		for (Object item : itemList) {
			if (!(item instanceof String)) {
				resultList.add(item);
				continue;
			}
			String content = (String) item;
			int i = 0;
			while (i < content.length()) {
				int currentIndex = content.indexOf("<script>", i);
				int cdataIndex = content.indexOf("<![CDATA[", i);
				// When both markers are found, the earlier one wins. When one is -1, max picks the
				// other. When both are -1, the result stays -1.
				if(currentIndex >= 0 && cdataIndex >= 0) {
					currentIndex = Math.min(currentIndex, cdataIndex);
				} else {
					currentIndex = Math.max(currentIndex, cdataIndex);
				}
				if (currentIndex < 0) {
					// No further script or CDATA block found
					resultList.add(content.substring(i));
					break;
				}

				// Example: "a<script>x</script>b" emits "a", skips past </script>, then emits "b".
				resultList.add(content.substring(i, currentIndex));
				if(currentIndex == cdataIndex) {
					int cdataEnd = content.indexOf("]]>", currentIndex);
					if(cdataEnd >= 0) {
						i = cdataEnd + "]]>".length();
					} else {
						break;
					}
				} else {
					int scriptEnd = content.indexOf("</script>", currentIndex);
					if(scriptEnd >= 0) {
						i = scriptEnd + "</script>".length();
					} else {
						break;
					}
				}
			}
		}
		return resultList;
	}

}
