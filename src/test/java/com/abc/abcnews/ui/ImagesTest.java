/*
 * Checks that a story's picture is downloaded into the image cache, shown again from that cache
 * once the image server stops serving pictures, and that a picture which cannot be fetched leaves
 * the view without a bitmap. Each test gets a fresh stub server from the before and after hooks.
 * openStoryImage opens the story screen for a guid, waits for its title and returns the image
 * view, and showsAPicture then judges that view by its drawable.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.R;
import com.abc.abcnews.Waits;
import com.abc.abcnews.stubserver.StubServer;
import com.torlator.images.ImageDownloadService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ImagesTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    private static ImageView openStoryImage(long guid, String title) {
        // The guid travels as an extra in the launch intent.
        Activity story = AppHost.launch(NewsItemActivity.class,
                new Intent(AppHost.app(), NewsItemActivity.class).putExtra(NewsItemActivity.EXTRA_NEWS_ITEM_GUID, guid));
        // Fails at once if the title is not shown within 10000 ms; the extra settle of 1000 ms
        // lets the image load reach the view before it is returned.
        assertTrue(Waits.showsText(story, title, 10000));
        AppHost.settle(1000);
        return story.findViewById(R.id.story_image);
    }

    private static boolean showsAPicture(ImageView view) {
        Drawable shown = view.getDrawable();
        // True only for a BitmapDrawable holding a non-null bitmap; a null drawable or any other
        // drawable type gives false.
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != null;
    }

    @Test
    public void aStorysPictureIsDownloadedKeptForTheNextTimeAndAMissingOneLeavesTheViewEmpty() {
        AppHost.returningUser();
        AppHost.launch(StartActivity.class);
        AppHost.follow();
        // The cache is looked up by the full URL, query included, here the detail picture of guid
        // 10001; the same form is built for 10011 at the end.
        String picture = server.baseUrl() + "/img/placeholder.png?img=10001-detail";

        assertTrue(showsAPicture(openStoryImage(10001, "City council approves riverside park plan")));
        assertTrue(ImageDownloadService.isCacheOk(AppHost.app(), picture));

        // from now on the image server has no pictures: what shows comes from the device
        server.route("/img/placeholder.png", "img/none.png");
        // The same story opened again: with the route changed, the picture can only come from the
        // cache entry checked above.
        assertTrue(showsAPicture(openStoryImage(10001, "City council approves riverside park plan")));

        // Story 10011's picture was never cached and the server now answers with none.png, so the
        // view exists but holds no bitmap and no cache entry is made for its URL.
        ImageView missing = openStoryImage(10011, "State lawmakers debate school schedule changes");
        assertNotNull(missing);
        assertFalse(showsAPicture(missing));
        assertFalse(ImageDownloadService.isCacheOk(AppHost.app(), server.baseUrl() + "/img/placeholder.png?img=10011-detail"));
    }
}
