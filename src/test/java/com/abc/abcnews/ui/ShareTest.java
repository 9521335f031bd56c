/*
 * Tests a story's share list button. Two fake apps that answer text/plain ACTION_SEND are
 * registered with the shadow package manager, the story is opened, and the BRShareChooserView
 * popup is checked for its entries, their order and the intent the chosen entry starts.
 * findChooser walks the view tree depth-first for the first shown chooser. The popup is read from
 * the view's private mPopup field by reflection, since the test needs the ListPopupWindow itself.
 * The chosen app's package and the story title in EXTRA_SUBJECT are read from the next activity
 * Robolectric recorded as started.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.Waits;
import com.abc.abcnews.stubserver.StubServer;
import com.torlator.share.BRShareChooserView;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ShareTest {

    private StubServer server;

    @Before public void startServer() throws Exception { server = AppHost.startServer(); }

    @After public void stopServer() { server.stop(); }

    /** An app on the device that takes shared text. */
    private static void installShareApp(String packageName, String label) {
        // Package, activity name and application info let a component be built from the entry, and
        // the label is the text the share list shows.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        // The entry resolves only for ACTION_SEND with type text/plain, so only a query of that
        // kind lists it.
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    private static BRShareChooserView findChooser(View view) {
        // isShown requires the view and all its ancestors to be visible, so hidden choosers are
        // skipped; the first match in depth-first order is returned, or null if there is none.
        if (view instanceof BRShareChooserView && view.isShown()) {
            return (BRShareChooserView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BRShareChooserView found = findChooser(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theStorysShareButtonListsTheAppsThatShareAndSendsTheStoryToTheOneChosen() throws Exception {
        installShareApp("com.example.notes", "Notes");
        installShareApp("com.example.mail", "Mail");
        // Starting as a returning user and following brings the deck up before the story is
        // launched on top.
        AppHost.returningUser();
        AppHost.launch(StartActivity.class);
        AppHost.follow();
        Activity story = AppHost.launch(NewsItemActivity.class,
                new Intent(AppHost.app(), NewsItemActivity.class).putExtra(NewsItemActivity.EXTRA_NEWS_ITEM_GUID, 10001L));
        // Waits up to 10000 ms for the title, so the story is bound before its share button is
        // used.
        assertTrue(Waits.showsText(story, "City council approves riverside park plan", 10000));

        BRShareChooserView share = findChooser(story.getWindow().getDecorView());
        assertNotNull("the story's bar has the share list button", share);
        share.performClick();
        AppHost.settle(300);
        Field popupField = BRShareChooserView.class.getDeclaredField("mPopup");
        popupField.setAccessible(true);
        ListPopupWindow popup = (ListPopupWindow) popupField.get(share);
        assertTrue(popup.isShowing());
        // mail apps come first
        assertEquals(2, popup.getListView().getAdapter().getCount());
        assertEquals("Mail", AppHost.texts(popup.getListView()).get(0));
        // Clicking the first row picks Mail, whose package must then appear in the started intent.
        popup.getListView().performItemClick(popup.getListView().getChildAt(0), 0, 0);
        AppHost.settle(300);

        Intent sent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.mail", sent.getComponent().getPackageName());
        assertEquals("City council approves riverside park plan", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
