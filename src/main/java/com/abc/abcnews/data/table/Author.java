/*
 * Maps one author of a news item between three forms: the parsed feed model, a ContentValues row
 * for insertion, and a row read back through a Cursor. parseFromModel fills an Author from an
 * AuthorModel and the owning item's guid. getContentValues turns it into values for every column
 * except _id, and readFromCursor rebuilds it from whatever columns a query returned. The table
 * itself is created from CREATE_SQL or dropped through the DatabaseTable callbacks, and
 * CONTENT_URI and CONTENT_TYPE address it through the content provider. Two authors count as equal
 * when their name and news item guid match.
 */
package com.abc.abcnews.data.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.abc.abcnews.data.AbcNewsDbHelper;
import com.abc.abcnews.data.AbcNewsDbProvider;
import com.abc.abcnews.data.gsonModels.AuthorModel;
import com.abc.abcnews.data.gsonModels.AuthorModelData;

import java.io.Serializable;
import java.util.HashMap;

/**
 * authorProvider is not declared in this class; it is inherited from AuthorModelData and is read
 * and written here like the other fields.
 */
public class Author extends AuthorModelData implements AbcNewsDbHelper.DatabaseTable, Serializable {
    /**
     * Changing this value makes previously serialized Author objects fail to deserialize.
     */
    private static final long serialVersionUID = -4798750591852587458L;
    private static final String TAG = Author.class.getCanonicalName();
    public static final String TABLE_NAME = "Author";

    // The following is represented in the DB
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_NEWS_ITEM_GUID = "news_item_guid";
    public static final String COL_NAME = "author_name";
    public static final String COL_PROVIDER = "author_provider";
    public static final String COL_LINK = "author_link";
    public static final String COL_SOCIAL_TYPE = "social_type";
    public static final String COL_SOCIAL_LINK = "social_look";
    public static final String COL_USERNAME = "social_username";

    public static HashMap<String, String> sProjectionMap;

    public static final String TYPE_TWITTER = "twitter";

    public static final Uri CONTENT_URI;
    public static final String CONTENT_TYPE;

    public static final String NULL_COLUMN_HACK = COL_NAME;

    // Json Keys
    public static final String JSON_AUTHORS_KEY = "abcn:authors";
    public static final String JSON_AUTHOR_KEY = "abcn:author";
    public static final String JSON_NAME_KEY = "name";
    public static final String JSON_LINK_KEY = "link";
    public static final String JSON_TYPE_KEY = "type";
    public static final String JSON_VALUES_KEY = "values";
    public static final String JSON_USERNAME_KEY = "username";
    public static final String JSON_AUTHOR_NAME_KEY = "abcn:author-name";
    public static final String JSON_AUTHOR_PROVIDER_KEY = "abcn:author-provider";
    public static final String JSON_AUTHOR_SOCIAL_KEY = "abcn:author-social";

    static {
        // Built once at class initialization from the provider's base URI plus "/Author", so
        // AbcNewsDbProvider's static getters must work when this class first loads.
        CONTENT_URI = Uri.parse(AbcNewsDbProvider.getContentURIString() + "/" + TABLE_NAME);
        CONTENT_TYPE = "vnd.android.cursor.dir/" + AbcNewsDbProvider.getVndPath() + "." + TABLE_NAME;
    }

    /**
     * Row id, filled only by readFromCursor; getContentValues leaves it out, so SQLite assigns a
     * new one on each insert because the column is INTEGER PRIMARY KEY.
     */
    public long id;
    /**
     * Guid of the news item this author belongs to; it is half of the equals and hashCode key.
     */
    public long newsItemGuid;
    public String authorName;
    public String authorLink;
    public String socialType;
    public String socialLink;
    public String socialUsername;

    /**
     * Create an author row from a cursor object.
     * Columns missing from the cursor are skipped.
     * @param cursor Cursor to create author from.
     * @return Newly created author object.
     */
    public static Author readFromCursor(Cursor cursor, NewsItem newsItem) {
        // Each column is read in its own try block so that one absent column does not skip the
        // rest. Fields whose columns are missing keep their defaults of 0 or null. The cursor must
        // already be positioned on a row.
        Author author = new Author();

        try {
            author.id = cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID));
        } catch (IllegalArgumentException e) {
        }

        try {
            author.newsItemGuid = cursor.getLong(cursor.getColumnIndexOrThrow(COL_NEWS_ITEM_GUID));
        } catch (IllegalArgumentException e) {
        }

        try {
            author.authorName = cursor.getString(cursor.getColumnIndexOrThrow(COL_NAME));
        } catch (IllegalArgumentException e) {
        }

        try {
            author.authorProvider = cursor.getString(cursor.getColumnIndexOrThrow(COL_PROVIDER));
        } catch (IllegalArgumentException e) {
        }

        try {
            author.authorLink = cursor.getString(cursor.getColumnIndexOrThrow(COL_LINK));
        } catch (IllegalArgumentException e) {
        }

        try {
            author.socialType = cursor.getString(cursor.getColumnIndexOrThrow(COL_SOCIAL_TYPE));
        } catch (IllegalArgumentException e) {
        }

        try {
            author.socialLink = cursor.getString(cursor.getColumnIndexOrThrow(COL_SOCIAL_LINK));
        } catch (IllegalArgumentException e) {
        }

        try {
            author.socialUsername = cursor.getString(cursor.getColumnIndexOrThrow(COL_USERNAME));
        } catch (IllegalArgumentException e) {
        }

        return author;
    }

    /**
     * The returned object is the one getAuthorData() hands back, with its fields overwritten in
     * place. The name and link come from the author-name part of the model, and the type, link and
     * username come from the author-social part.
     */
    public static Author parseFromModel(AuthorModel model, long newsItemGuid){

        Author author = model.getAuthorData();
        author.newsItemGuid = newsItemGuid;
        author.authorProvider = model.getAuthorProvider();
        author.authorName = model.getNameFromAuthorName();
        author.authorLink = model.getLinkFromAuthorName();
        author.socialType = model.getTypeFromAuthorSocial();
        author.socialLink = model.getLinkFromAuthorSocial();
        author.socialUsername = model.getUsernameFromAuthorSocial();

        return author;
    }



    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeat call on an existing database leave the table and its rows
        // as they are.
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int prevVersion, int currentVersion) {

    }

    @Override
    public void drop(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    @Override
    public boolean shouldDropOnUpgrade() {
        return false;
    }

    /*
     *  @See Object#equals()
     *  Determine equality by checking newsItemGuid and authorName.
     */
    public boolean equals(Object o){
        if (!(o instanceof Author)) {
            return false;
        }
        Author author = (Author)o;
        // Names are compared with null handled explicitly, so two authors with null names and the
        // same guid are equal, while a null name never equals a non-null one.
        if ((author.authorName == null ? this.authorName == null : author.authorName.equals(this.authorName))
                && author.newsItemGuid == this.newsItemGuid) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal authors always hash alike.
        int result = authorName == null ? 0 : authorName.hashCode();
        // The guid is folded by XORing its high and low 32 bits. For example, a null name and guid
        // 5 give 31 * 0 + 5 = 5.
        return 31 * result + (int) (newsItemGuid ^ (newsItemGuid >>> 32));
    }

    /**
     * Get ContentValues for an Author object, to be used for insertion into DB.
     * @return ContentValues representation.
     */
    public ContentValues getContentValues() {
        // _id is not put here, so an insert gets a fresh row id. Null fields are stored as NULL.
        ContentValues values = new ContentValues();
        values.put(Author.COL_NEWS_ITEM_GUID, this.newsItemGuid);
        values.put(Author.COL_NAME, this.authorName);
        values.put(Author.COL_PROVIDER, this.authorProvider);
        values.put(Author.COL_LINK, this.authorLink);
        values.put(Author.COL_SOCIAL_TYPE, this.socialType);
        values.put(Author.COL_SOCIAL_LINK, this.socialLink);
        values.put(Author.COL_USERNAME, this.socialUsername);

        return values;
    }

    /**
     * The columns line up one-to-one with the constants above; getContentValues writes all of them
     * except _id.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +" ("
            + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_NEWS_ITEM_GUID + " INTEGER,"
            + COL_NAME  + " STRING,"
            + COL_PROVIDER + " STRING,"
            + COL_LINK + " STRING,"
            + COL_SOCIAL_TYPE + " STRING,"
            + COL_SOCIAL_LINK + " STRING,"
            + COL_USERNAME + " STRING"
            + ");";
}
