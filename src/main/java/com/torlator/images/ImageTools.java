package com.torlator.images;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * A collection of tools for loading and manipulating images.
 * 
 */
public class ImageTools {
	
	@Deprecated
	public static Bitmap decodeToApproximateWidth(Activity act, Uri u, int approximateWidth) {
		String filepath = getFilePathFromUri(act, u);
		return decodeToApproximateWidth(filepath, approximateWidth);
	}
	
	@Deprecated
	public static Bitmap decodeToApproximateWidth(String filepath, int approximateWidth) {
		if (filepath == null) {
			return null;
		}
		// .. in case we're using a file:// uri
		if (filepath.startsWith("file://")) {
			Uri u = Uri.parse(filepath);
			filepath = u.getPath();
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);

		// This is integer division: a width of 1000 and a target of 300 give 3. A target of 0
		// throws ArithmeticException.
		double widthRatio = options.outWidth / approximateWidth;
		// The result rounds down to a power of two, so 3 becomes 2. A quotient of 0 yields 0,
		// which BitmapFactory treats as full size.
		int factorOfTwo = (int) Math.pow(2, (int) (Math.log(widthRatio) / Math.log(2)));
		options.inSampleSize = factorOfTwo;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filepath, options);
	}
	
	public static String getFilePathFromUri(Context ctx, Uri mUri) {
		if (mUri.toString().contains("content://")) {
			Cursor c = ctx.getContentResolver().query(mUri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			String path = null;
			if (c != null && c.moveToFirst()) {
				path = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}

			if (c != null) {
				c.close();
			}
			return path;
		} else {
			try {
				// Anything else must parse as an absolute file: URI. Only URISyntaxException is
				// turned into null.
				return new File(new URI(mUri.toString())).getAbsolutePath();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * A fun, little helper method that helps you set the bitmap on an ImageView
	 * directly within a ListView getView of an adapter. Note that the final parameters
	 * match nicely with the parameters used for the ViewHolder
	 * pattern, which provides the ImageView as an Integer ID: {@link View#findViewById(int)})
	 * 
	 * @param lv the AdapterView, including ListView or GridView
	 * @param pos the position from the getView
	 * @param resId the resource of the ImageView you're using (unfortunately we don't have more
	 * info at this point to match against the tag or anything less expensive)
	 * @param bitmap the bitmap used to set the image
	 * 
	 */
	public static void setListItemBitmap(AdapterView<?> lv, int pos, int resId, Bitmap bitmap) {
		// MATRIX here means the ImageView's scale type is left as it is.
		setListItemBitmap(lv, pos, resId, bitmap, ScaleType.MATRIX);
	}
	
	/**
	 * A fun, little helper method that helps you set the bitmap on an ImageView
	 * directly within a ListView getView of an adapter. Note that the final parameters
	 * match nicely with the parameters used for the ViewHolder
	 * pattern, which provides the ImageView as an Integer ID: {@link View#findViewById(int)})
	 * 
	 * @param lv the AdapterView, including ListView or GridView
	 * @param pos the position from the getView
	 * @param resId the resource of the ImageView you're using (unfortunately we don't have more
	 * info at this point to match against the tag or anything less expensive)
	 * @param bitmap the bitmap used to set the image
	 * @param type to make this easier, we'll set the type for you
	 */
	public static void setListItemBitmap(AdapterView<?> lv, int pos, int resId, Bitmap bitmap, ScaleType type) {
		
		if (bitmap == null) {
			return;
		}
		
		// subtract the first visible position from the desired position in order to return
		// its corresponding view
		int offset = 0;
		if(lv instanceof ListView) {
			offset = ((ListView) lv).getHeaderViewsCount();
		}
		// For example, position 12 with 10 as the first visible position and 1 header gives child
		// 3.
		int viewPos = pos - lv.getFirstVisiblePosition() + offset;
		// A viewPos equal to getChildCount() passes this check, but getChildAt then returns null,
		// which the next test handles.
		if (viewPos < 0 || viewPos > lv.getChildCount()) {
			return;
		}

		View v = lv.getChildAt(viewPos);

		if (v != null) {
			
			// resId must name an ImageView, or this cast throws.
			final ImageView iv = (ImageView) v.findViewById(resId);
			
			if (iv != null) {
				
				if(type != null && type != ScaleType.MATRIX)
					iv.setScaleType(type);
				
				// using a view object that may have been flipped around, set the bitmap
				iv.setImageBitmap(bitmap);
				iv.setVisibility(View.VISIBLE);
			}

		}
	}

}
