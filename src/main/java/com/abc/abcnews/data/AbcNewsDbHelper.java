/*
 * Opens the app's SQLite database through SQLiteOpenHelper and hands all schema work to a list of
 * table objects. The constructor fills that list. Android then calls onCreate for a new database,
 * or onUpgrade when the stored version is lower than DB_VERSION. On upgrade each table is either
 * dropped or asked to migrate itself, and then every table's onCreate runs again, so creation and
 * migration walk the same list in the same order.
 */
package com.abc.abcnews.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.abc.abcnews.data.table.Alert;
import com.abc.abcnews.data.table.Author;
import com.abc.abcnews.data.table.BreakingNewsItem;
import com.abc.abcnews.data.table.CurrentNewsItem;
import com.abc.abcnews.data.table.DailyRewindVideoRendition;
import com.abc.abcnews.data.table.Image;
import com.abc.abcnews.data.table.LiveBlog;
import com.abc.abcnews.data.table.LiveBlogItem;
import com.abc.abcnews.data.table.LocalVideoChannelItem;
import com.abc.abcnews.data.table.Logo;
import com.abc.abcnews.data.table.NewsItem;
import com.abc.abcnews.data.table.NewsRelatedJoin;
import com.abc.abcnews.data.table.Original;
import com.abc.abcnews.data.table.Podcast;
import com.abc.abcnews.data.table.PodcastChannelTable;
import com.abc.abcnews.data.table.PodcastEpisodeTable;
import com.abc.abcnews.data.table.RelatedItem;
import com.abc.abcnews.data.table.SavedNewsItem;
import com.abc.abcnews.data.table.Section;
import com.abc.abcnews.data.table.StoryCollectionItem;
import com.abc.abcnews.data.table.StoryCollectionItemsContainer;
import com.abc.abcnews.data.table.TakeoverNewsItem;
import com.abc.abcnews.data.table.VideoRendition;
import com.abc.abcnews.data.table.WearFeedItem;
import com.abc.abcnews.data.table.WeekendPlaylist;
import com.abc.abcnews.data.table.WeekendPlaylistChannel;
import com.abc.abcnews.data.table.WeekendPlaylistVideoRendition;
import com.abc.abcnews.data.table.WeekendPlaylistVideoRenditionView;

import java.util.ArrayList;
import java.util.List;

public class AbcNewsDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "AbcNews.db";

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open of an existing
     * database, which drops or migrates every table in mTables.
     */
    public static final int DB_VERSION = 28;

    /**
     * Filled once in the constructor and only read afterwards; onCreate and onUpgrade walk it in
     * insertion order.
     */
    private List<DatabaseTable> mTables = new ArrayList<DatabaseTable>();

    /**
     * Contract each table class meets so the helper can create, migrate or drop it without knowing
     * its schema.
     */
    public interface DatabaseTable {
        //
        //Called to allow tables to initialize themselves.
        //
        void onCreate(SQLiteDatabase db);

        //
        //Called to allow tables that are not dropped on upgrade to update themselves.
        //
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

        //
        //When this is true the table will be dropped on any change in the
        // db version instead of being upgraded.
        //
        boolean shouldDropOnUpgrade();

        //
        //Here we can drop the table from the database.
        //
        void drop(SQLiteDatabase db);
    }

    /**
     * A table class left out of this list is never created, upgraded or dropped by the helper.
     */
    public AbcNewsDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        //Add all database tables.
        mTables.add(new StoryCollectionItem());
        mTables.add(new StoryCollectionItemsContainer());
        mTables.add(new NewsItem());
        mTables.add(new RelatedItem());
        mTables.add(new NewsRelatedJoin());
        mTables.add(new Author());
        mTables.add(new Image());
        mTables.add(new VideoRendition());
        mTables.add(new CurrentNewsItem());
        mTables.add(new Alert());
        mTables.add(new Section());
        mTables.add(new BreakingNewsItem());
        mTables.add(new LocalVideoChannelItem());
        mTables.add(new Logo());
        mTables.add(new LiveBlog());
        mTables.add(new LiveBlogItem());
        mTables.add(new WeekendPlaylist());
        mTables.add(new WeekendPlaylistChannel());
        mTables.add(new WeekendPlaylistVideoRendition());
        mTables.add(new WeekendPlaylistVideoRenditionView());
        mTables.add(new DailyRewindVideoRendition());
        mTables.add(new WearFeedItem());
        mTables.add(new Original());
        mTables.add(new SavedNewsItem());
        mTables.add(new Podcast());
        mTables.add(new PodcastChannelTable());
        mTables.add(new PodcastEpisodeTable());
        mTables.add(new TakeoverNewsItem());
    }

    /**
     * Shared by the first create and the end of an upgrade, so tables are built in the
     * constructor's order either way.
     */
    private void onCreate(SQLiteDatabase db, boolean dbUpgrading) {
        //
        //Let every table initialize itself.
        //
        for (DatabaseTable table : mTables) {
            // This also runs after an upgrade for tables that were not dropped, so each table's
            // onCreate must cope with its table already existing.
            table.onCreate(db);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onCreate(db, false);
    }

    /**
     * Each table decides its own fate before everything is rebuilt. For example, going from
     * version 27 to 28, a table whose shouldDropOnUpgrade returns true is dropped and recreated
     * empty. A table returning false gets onUpgrade(db, 27, 28), keeps its rows, and then has its
     * onCreate run again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //
        //Go through the drop checks
        //
        for (DatabaseTable table : mTables) {
            if (table.shouldDropOnUpgrade()) {
                //
                //Drop the table
                //
                table.drop(db);
            } else {
                //
                //Let the table perform its upgrade procedure.
                //
                table.onUpgrade(db, oldVersion, newVersion);
            }
        }

        //
        //Create the tables again, including those that were dropped.
        //
        onCreate(db, true);
    }
}
