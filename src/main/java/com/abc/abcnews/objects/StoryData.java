/*
 * A serializable full-story record whose public fields carry text, byline, section data, related
 * links and thumbnail vectors, plus helpers that cache the story's thumbnail bytes in the app
 * cache directory. The four thumbnail methods derive the same "thumb_<encoded link>.bin" name that
 * CategoryItem uses, so a story and a category item with equal links share one cache file.
 * saveThumbnail writes the bytes with Java serialization, loadThumbnail reads them back,
 * thumbnailExists checks for the file and deleteThumbnail removes it. Each method catches its own
 * exceptions.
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
import java.util.ArrayList;
import java.util.Vector;

public class StoryData
implements Serializable {
    private static final long serialVersionUID = 57190261755183125L;
    public String altsection;
    public String byline;
    public String content;
    public String contenttype;
    public String credit;
    public String dek;
    public String description;
    public String guid;
    public String id;
    public String link;
    public String pubDate;
    /**
     * Related links as url/title pairs; starts as an empty list.
     */
    public ArrayList<RelatedItem> related;
    public String sectionType;
    public String sectionValue;
    public String slug;
    public String subsection;
    public Vector<String> thumbnail_credits;
    public Vector<Integer> thumbnail_sizes;
    public Vector<String> thumbnail_urls;
    public String title = "";

    /**
     * Every String field, including title through its initializer, starts as an empty string and
     * every collection starts empty, so no field is null on a fresh instance.
     */
    public StoryData() {
        this.link = "";
        this.guid = "";
        this.pubDate = "";
        this.description = "";
        this.id = "";
        this.dek = "";
        this.content = "";
        this.byline = "";
        this.credit = "";
        this.related = new ArrayList();
        this.thumbnail_sizes = new Vector();
        this.thumbnail_urls = new Vector();
        this.thumbnail_credits = new Vector();
        this.sectionType = "";
        this.sectionValue = "";
        this.subsection = "";
        this.altsection = "";
        this.slug = "";
        this.contenttype = "";
    }

    public void deleteThumbnail(Context context) {
        try {
            File file = new File(context.getCacheDir(), "thumb_" + URLEncoder.encode(this.link) + ".bin");
            file.delete();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Returns null when the file is missing or any read step fails; the failure is not logged
     * here.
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
                } finally {
                    // Releases the file handle even when readObject throws.
                    fileInputStream.close();
                }
            }
            return thumbnail;
        }
        catch (Exception exception) {
            return thumbnail;
        }
    }

    /**
     * Deleting first means a null or empty array leaves no cached thumbnail behind.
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
                try {
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                    objectOutputStream.writeObject(thumbnail);
                    // Closing the object stream flushes the serialized array before the finally
                    // block closes the file stream.
                    objectOutputStream.close();
                } finally {
                    fileOutputStream.close();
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
     * Reports only whether the file exists, false if the check itself throws.
     */
    public boolean thumbnailExists(Context context) {
        boolean exists;
        try {
            exists = new File(context.getCacheDir(), "thumb_" + URLEncoder.encode(this.link) + ".bin").exists();
        }
        catch (Exception exception) {
            exception.printStackTrace();
            exists = false;
        }
        return exists;
    }
}
