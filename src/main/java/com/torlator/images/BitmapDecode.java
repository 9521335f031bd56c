package com.torlator.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

import com.torlator.tools.Log;

/**
 * Decodes image files from the local image cache.
 */
public class BitmapDecode {

    private static final String TAG = "BitmapDecode";

    /**
     * Decodes the file at localPath. If the bitmap offered in {@code opts.inBitmap} cannot be
     * reused, decodes into a new bitmap instead. Returns null for a missing path, an undecodable
     * file, or when memory runs out.
     *
     * @param context not needed for files; may be null
     * @param opts    decode options; may be null
     */
    public static Bitmap decodeBitmap(Context context, String localPath, BitmapFactory.Options opts) {
        if (TextUtils.isEmpty(localPath) || !new File(localPath).isFile()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(localPath, opts);
        } catch (IllegalArgumentException e) {
            // the offered inBitmap does not fit this image
            if (opts != null && opts.inBitmap != null) {
                opts.inBitmap = null;
                return decodeBitmap(context, localPath, opts);
            }
            Log.w(TAG, "could not decode " + localPath, e);
            return null;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "out of memory decoding " + localPath, e);
            return null;
        }
    }
}
