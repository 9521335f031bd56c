/*
 * Checks three things the app declares to the Android host: the version line the settings screen
 * shows, the advertising id the player utility reads from the device's secure settings, and the
 * car metadata that points to an XML naming media use plus a browse service that resolves to the
 * app's own class. Only the first test needs the stub server and the deck started; the other two
 * read the application's package and settings directly.
 */
package com.abc.abcnews.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.provider.Settings;
import com.abc.abcnews.AppHost;
import com.abc.abcnews.service.AbcMediaBrowserService;
import com.abc.abcnews.stubserver.StubServer;
import com.evtetec.datg.novacorps.player.util.Util;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/** What the host reads from the app's manifest: its version, Play Services' version, and what it offers a car. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class HostEntriesTest {

    @Test
    public void settingsShowTheAppsVersion() throws Exception {
        // The server is stopped in the finally block, so a failed assertion does not leave it
        // running into the next test.
        StubServer server = AppHost.startServer();
        try {
            AppHost.deck();   // Settings' rows read the main config that the start loads
            Activity settings = AppHost.launch(SettingsActivity.class);
            // texts gathers the strings shown under the decor view, and contains needs one of them
            // to equal the whole version line.
            assertTrue(AppHost.texts(settings.getWindow().getDecorView()).contains("Version 3.12.07"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void thePlayerCreationsAdvertisingIdIsTheDevicesOnAPhoneWithoutPlayServices() {
        // With the limit flag at 0, the utility is expected to return this secure-settings value
        // unchanged.
        Settings.Secure.putString(AppHost.app().getContentResolver(), "advertising_id", "ad-id-1");
        Settings.Secure.putInt(AppHost.app().getContentResolver(), "limit_ad_tracking", 0);
        assertEquals("ad-id-1", Util.INSTANCE.getAdvertisingId(AppHost.app()));
    }

    @Test
    public void aCarIsOfferedTheMediaBrowserService() throws Exception {
        PackageManager packages = AppHost.app().getPackageManager();
        String packageName = AppHost.app().getPackageName();
        // The metadata value is a resource id of an XML file, read with getInt and then opened
        // with getXml.
        int description = packages.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getInt("com.google.android.gms.car.application");
        XmlResourceParser xml = AppHost.app().getResources().getXml(description);
        // Advances the parser until it stands on the first start tag named uses, so the attribute
        // read below comes from that element.
        while (xml.next() != XmlPullParser.START_TAG || !xml.getName().equals("uses")) { }
        assertEquals("media", xml.getAttributeValue(null, "name"));
        Intent browse = new Intent("android.media.browse.MediaBrowserService").setPackage(packageName);
        // resolveService is limited to this package by setPackage, so the match must be the app's
        // media browser service.
        assertEquals(AbcMediaBrowserService.class.getName(), packages.resolveService(browse, 0).serviceInfo.name);
    }
}
