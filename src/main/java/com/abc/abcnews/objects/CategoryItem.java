/*
 * A serializable feed-entry record whose public fields hold one category item's text, link and
 * thumbnail data, plus helpers that keep that item's thumbnail bytes in the app's cache directory.
 * Each of the four thumbnail methods builds the same file name from the URL-encoded link, so they
 * all address one cache file per link. saveThumbnail writes it with Java serialization,
 * loadThumbnail reads it back, thumbnailExists checks for it and deleteThumbnail removes it. Each
 * method catches its own exceptions, so callers get null, false or nothing instead of an
 * exception.
 */
package com.abc.abcnews.objects;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Vector;

public class CategoryItem
implements Serializable {
    /**
     * A fixed serial version stops Java serialization from deriving one from the class shape, so
     * streams written with this value still match after compatible field changes.
     */
    private static final long serialVersionUID = 568484251970882252L;
    public String altsection;
    public String caption;
    public String category;
    public String content_url;
    public String contenttype;
    public String description;
    public String guid;
    public String id;
    public String link;
    public String pubDate;
    public String section;
    public String slug;
    public String subsection;
    public Vector<String> thumbnail_credits;
    public Vector<Integer> thumbnail_sizes = new Vector();
    public Vector<String> thumbnail_urls = new Vector();
    public String title;

    /**
     * Only guid, title, description, link and pubDate start as empty strings; the other String
     * fields stay null until set. A non-null link keeps the thumbnail file name buildable on a
     * fresh instance.
     */
    public CategoryItem() {
        this.thumbnail_credits = new Vector();
        this.guid = "";
        this.title = "";
        this.description = "";
        this.link = "";
        this.pubDate = "";
    }

    public void deleteThumbnail(Context context) {
        try {
            File file = new File(context.getCacheDir(), "thumb_" + URLEncoder.encode(this.link) + ".bin");
            // The delete result is ignored, so a missing file is not treated as an error.
            file.delete();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Returns the byte array that saveThumbnail serialized, or null when the file is absent or
     * cannot be read as a byte array.
     */
    public byte[] loadThumbnail(Context context) {
        byte[] thumbnail = null;
        try {
            File file = new File(context.getCacheDir(), "thumb_" + URLEncoder.encode(this.link) + ".bin");
            if (file.exists()) {
                FileInputStream fileInputStream = new FileInputStream(file);
                try {
                    ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                    thumbnail = (byte[])objectInputStream.readObject();
                    objectInputStream.close();
                }
                finally {
                    // Runs even when readObject throws, so the file handle is released on every
                    // path.
                    fileInputStream.close();
                }
            }
            return thumbnail;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return thumbnail;
        }
    }

    /**
     * Any existing file is removed first, so passing null or an empty array removes the cached
     * thumbnail and writes nothing.
     */
    public void saveThumbnail(Context context, byte[] thumbnail) {
        try {
            File file = new File(context.getCacheDir(), "thumb_" + URLEncoder.encode(this.link) + ".bin");
            if (file.exists()) {
                file.delete();
            }
            if (thumbnail != null && thumbnail.length > 0) {
                file.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Set only after the object stream has closed and flushed; if writing throws, the
                // finally block deletes the partial file so loadThumbnail never finds a truncated
                // stream.
                boolean written = false;
                try {
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                    objectOutputStream.writeObject(thumbnail);
                    objectOutputStream.close();
                    written = true;
                }
                finally {
                    fileOutputStream.close();
                    if (!written) {
                        file.delete();
                    }
                }
            }
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    /**
     * Reports only whether the file is present, not whether it holds a readable array.
     */
    public boolean thumbnailExists(Context context) {
        try {
            return new File(context.getCacheDir(), "thumb_" + URLEncoder.encode(this.link) + ".bin").exists();
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }
}
