package com.abc.abcnews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.abc.abcnews.stubserver.StubServer;
import com.abc.abcnews.ui.StartActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app: starts the stand-in server, launches StartActivity under Robolectric (the app's host here) and
 * follows it to the deck, then prints what the screen shows and writes a screenshot to target/screen.png.
 * Not part of the test run: `mvn test -Dtest=AppRun` (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        StubServer server = AppHost.startServer();
        try {
            AppHost.returningUser();
            AppHost.launch(StartActivity.class);
            Activity deck = AppHost.follow();
            AppHost.settle(500);
            ViewPager pager = deck.findViewById(R.id.section_pager);
            System.out.println("Sections:");
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                System.out.println("  " + pager.getAdapter().getPageTitle(i));
            }
            System.out.println("On the first page:");
            for (String text : AppHost.texts(pager.findViewById(R.id.top_stories_module_recycler_view))) {
                if (!text.trim().isEmpty()) {
                    System.out.println("  " + text);
                }
            }
            View screen = deck.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            File file = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
