/*
 * Splits every string in the item list at img tags, keeping the text between tags as strings and
 * replacing each tag with an image view. GIF sources go into a small WebView page; all others go
 * into a ScaleImageView filled by a FetchBitmapTask. Non-string items pass through unchanged and
 * in order. The backgroundColor field is shared state: constructing an ImageWebView sets it from
 * the theme, and both the bitmap callback and getWebImageView read it. A parser that has built no
 * ImageWebView therefore paints bitmaps with colour 0, which is transparent.
 */
package com.abc.abcnews.parsers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.LinearLayout.LayoutParams;

import com.abc.abcnews.R;
import com.abc.abcnews.data.table.Story;
import com.abc.abcnews.ui.ScaleImageView;
import com.abc.abcnews.util.AbcNewsUtil;
import com.abc.abcnews.util.FetchBitmapTask;

import java.util.ArrayList;

public class ImageParser implements ItemParser {

	private static final String GIF_SUFFIX = ".gif";
	private final String IMG_START_TAG = "<img";
	private final String IMG_END_TAG =  ">";
	private final String IMG_TAG_REGEX = "(<img [^'\"]*?src=['\"]([^'\\\"]|\\\\\\\"|\\\\\\')*?['\"](/?>|(\\s*[A-Za-z\\-]+=['\"]([^'\"]|\\\\\\\"|\\\\\\')*?['\"])*\\s*>))(.*)";
	private int backgroundColor =  0;


	@Override
	public ArrayList<Object> parse(ArrayList<Object> itemList, Context context, Story story) {
		ArrayList<Object> resultList = new ArrayList<Object>();
		for (Object item : itemList) {
			if (!(item instanceof String)) {
				resultList.add(item);
				continue;
			}
			String content = (String) item;
			int lastIndex = 0;
			int i = 0;
			while (i < content.length()) {
				// Each pass emits the text since the previous tag, then the view for the next tag.
				// When no tag remains, the tail from lastIndex is emitted and the item is done.
				int currentIndex = content.indexOf(IMG_START_TAG, i);
				if (currentIndex < 0) {
					// Next "img" tag not found
					resultList.add(content.substring(lastIndex));
					break;
				}

				resultList.add(content.substring(lastIndex, currentIndex));
				String remainingContent = content.substring(currentIndex);
				// Replacing the whole remainder with group 1 keeps only the img tag itself. If the
				// pattern does not match, replaceAll returns the remainder unchanged, and
				// everything from currentIndex on is taken as the tag.
				String imgTag = remainingContent.replaceAll(IMG_TAG_REGEX, "$1");

				// Finds that tag text again from currentIndex and moves past it, so the next
				// search starts after the tag's closing >.
				i = content.indexOf(imgTag, currentIndex) + imgTag.length();
				lastIndex = i;

				// No view is created when the new position is not past the tag start.
				if (lastIndex <= 0 || lastIndex <= currentIndex)
					continue;

				String desiredTag = content.substring(currentIndex, lastIndex);
				resultList.add(parseImgTag(desiredTag, context));
			}
		}
		return resultList;
	}
	
	
	private ScaleImageView getScaleImageView(final Context context,String url){
		final ScaleImageView imageView = new ScaleImageView(context);
		imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The context is cast to Activity to read the screen width, so this path needs an Activity
		// context.
		int screenWidth = AbcNewsUtil.getScreenWidthInPixels((Activity) context);
		FetchBitmapTask task = new FetchBitmapTask() {
			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(Bitmap result) {
				imageView.setAdjustViewBounds(true);
				imageView.setImageBitmap(result);
				imageView.setBackgroundColor(backgroundColor);
			}
		};

		// The view is returned at once and gets its bitmap and background later, in onPostExecute.
		task.execute(url, screenWidth, screenWidth * 0);
		return imageView;
	}
	
	private class ImageWebView extends WebView{
		
		private String mSrcUrl;

		public ImageWebView(Context context) {
			super(context);
			
			backgroundColor = AbcNewsUtil.isDarkThemeEnabled(context)?context.getResources().getColor(R.color.dark_theme_background):Color.WHITE;
		}
		
		public void setSourceURL(String url){
			mSrcUrl = url;
		}
		
		public void loadSource(){
			// htmlEncode escapes quotes and angle brackets in the URL so they cannot end the src
			// attribute. The max-width of 100% scales the GIF down to the view's width.
			String data = "<html><body><img src=\""+TextUtils.htmlEncode(mSrcUrl)+"\" style=\"max-width:100%;\" /></body></html>";
			loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		}
		
		@Override
	    protected void onSizeChanged(final int w, final int h, final int ow, final int oh) {
		        super.onSizeChanged(w, h, ow, oh);
		        // A reload happens only when the width changes and the height stays the same. The
		        // page is blanked, then reloaded after 1000 ms so the GIF is laid out again at the
		        // new width.
		        if (w != ow && h == oh){
		            if (h > 0 && w > 0) {
		                loadUrl("about:blank"); // clears the loaded image before reloading
		                postDelayed(new Runnable() {
			                    @Override
			                    public void run() {
			                        loadSource();
			                    }
		
	                }, 1000);
	            }
	        }
		 }
	}
	
	private WebView getWebImageView(Context context,String url){
		final ImageWebView webView = new ImageWebView(context);
		webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		webView.setSourceURL(url);
		webView.loadSource();
		webView.setBackgroundColor(backgroundColor);
		return webView;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private Object parseImgTag(String tag, Context context) {
		
		// Takes the first double-quoted value after the first "src", e.g. src="a.gif" gives a.gif.
		// Only double quotes delimit the value here.
		int srcIndex = tag.indexOf("\"", tag.indexOf("src"));
		String imgUrl = tag.substring(srcIndex + 1, tag.indexOf("\"", srcIndex + 1));
		
		// The suffix test is case-sensitive, so only a lowercase .gif ending takes the WebView
		// path.
		if(imgUrl.endsWith(GIF_SUFFIX))
			return getWebImageView(context, imgUrl);
		else
			return getScaleImageView(context, imgUrl);
	}
}
