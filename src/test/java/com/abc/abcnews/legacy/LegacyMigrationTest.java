/*
 * Checks that a saved story left in an older on-device format is imported on app start. The format
 * is a serialized CategoryItem in saved_category1 plus a page file named from the URL-encoded
 * link. Import must produce one saved-article row whose guid is the story's numeric id, and both
 * files must be deleted. The completion flag must stay unset on that first start and be set only
 * on the next one. A stub server from AppHost runs for the test and is stopped after it.
 */
package com.abc.abcnews.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.StartedServices;
import com.abc.abcnews.data.table.SavedNewsItem;
import com.abc.abcnews.objects.CategoryItem;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.StartActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LegacyMigrationTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    /**
     * One app start: StartActivity is launched first, then StartedServices runs LegacyService, so
     * each call repeats the same launch-then-service order.
     */
    private static void startApp() {
        AppHost.launch(StartActivity.class);
        StartedServices.run(LegacyService.class);
    }

    @Test
    public void storiesSavedByTheOldAppBecomeSavedArticlesAndTheOldFilesGo() throws Exception {
        // what the old app left on the device: a saved story's category entry and its page
        Context app = AppHost.app();
        CategoryItem saved = new CategoryItem();
        // The id 10033 inside this guid is the number asserted below as the saved row's COL_GUID,
        // read as a long.
        saved.guid = "story?id=10033&section=politics";
        saved.link = "http://news.example/Politics/story?id=10033";
        File category = new File(app.getFilesDir(), "saved_category1");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(category))) {
            out.writeObject(saved);
        }
        // URLEncoder turns ':' into %3A and '/' into %2F, so the link becomes a single file name
        // with no path separators inside the files directory.
        File page = new File(app.getFilesDir(), "saved_story" + URLEncoder.encode(saved.link) + ".bin");
        // createNewFile returns true only when the file did not already exist, so this also checks
        // that the files directory starts without it.
        assertTrue(page.createNewFile());
        AppHost.returningUser();

        startApp();
        try (Cursor savedArticles = app.getContentResolver().query(SavedNewsItem.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, savedArticles.getCount());
            savedArticles.moveToFirst();
            assertEquals(10033, savedArticles.getLong(savedArticles.getColumnIndexOrThrow(SavedNewsItem.COL_GUID)));
        }
        // After the first start both old files are gone, yet the flag below is still false:
        // removal and marking done happen on different starts.
        assertFalse(category.exists());
        assertFalse(page.exists());
        assertFalse(app.getSharedPreferences("abc_news", Context.MODE_PRIVATE).getBoolean("prefLegacyMigrationComplete", false));

        // the next start finds nothing left and marks the migration done
        startApp();
        assertTrue(app.getSharedPreferences("abc_news", Context.MODE_PRIVATE).getBoolean("prefLegacyMigrationComplete", false));
    }
}
