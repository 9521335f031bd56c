package com.brivero.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivero.change.Transaction;
import com.brivero.sdk.playable.Station;
import com.brivero.sdk.playable.Track;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The rules the radio's web-service client rests on: its handlers read the server's XML into the
 * models its callers use, and its cookie jar keeps the session.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServicesRulesTest {

    private static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception {
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
        return handler;
    }

    @Test
    public void aStationReplyFillsTheStationWithItsNestedCategoriesArtistsAndRatings() throws Exception {
        Station s = parse(new ParseNewsStation(), "<response code='200'>"
                + "<station id='stations/7/12' name='My News' type='newsLocal' cachetoken='v3'>"
                + "<description>Local news</description>"
                + "<slider id='s1' name='Talk' type='t' weight='2' value='40'/>"
                + "<category id='1' key='us' name='US' rank='1'>"
                + "<category id='2' key='ny' name='New York' rank='1'/><category id='3' key='ca' name='California' rank='2'/>"
                + "</category>"
                + "<category id='4' key='world' name='World' rank='2'/>"
                + "<artist id='10' name='A' core='true'/><artist id='11' name='B' unchecked='true'/>"
                + "<related id='12' name='C'/>"
                + "<rating type='4' tid='99' pid='5' rating='100'/>"
                + "</station></response>").getStation();

        assertEquals("stations/7/12", s.getId());
        assertEquals("newsLocal", s.type);
        assertEquals("Local news", s.getDescription());
        assertEquals(40, s.getSliders().get(0).value);
        assertEquals(2, s.getNewsCategories().size());
        assertEquals(2, s.getNewsCategories().get(0).subcategories.size());
        assertEquals("California", s.getNewsCategories().get(0).subcategories.get(1).name);
        assertEquals("World", s.getNewsCategories().get(1).name);
        assertTrue(s.getNewsCategories().get(1).subcategories.isEmpty());
        assertEquals(2, s.getArtists().size());
        assertTrue(s.getArtists().get(0).isCore());
        assertTrue(s.getArtists().get(1).isUnchecked());
        assertEquals(12, s.getRelatedArtists().get(0).getIntId());
        assertEquals("stations/7/12", s.getRatings().get(0).stationId);
        assertEquals(99, s.getRatings().get(0).trackId);
    }

    @Test
    public void anOnDemandReplyFillsTheTrackAndThePrefetchedNextOne() throws Exception {
        ParseOnDemand media = parse(new ParseOnDemand(), "<media>"
                + "<track tid='1' url='http://h/1.mp3' format='mp3' tlen='200' olicensed='1'/>"
                + "<track tid='2' url='http://h/2.mp3' tlen='180'/></media>");
        Track track = new Track();
        Track next = new Track();
        media.fillTrack(track, false);
        media.fillTrack(next, true);
        assertTrue(media.hasMedia());
        assertEquals("http://h/1.mp3", track.url);
        assertEquals(200, track.lengthSecs);
        assertTrue(track.canPlayOnDemand());
        assertEquals(2, next.getIntId());
        assertEquals("http://h/2.mp3", next.url);

        ParseOnDemand hole = parse(new ParseOnDemand(), "<media><track tid='3' format='aac'/></media>");
        assertFalse(hole.hasMedia());
        assertNull(hole.getUrl(0));
    }

    @Test
    public void theCookieJarKeepsTheSessionAcrossSaveAndUndoesAFailedLogin() throws Exception {
        File file = File.createTempFile("cookies", ".txt");
        CookieJar jar = new CookieJar(file.getPath());
        jar.add("A=MTIz; Path=/; HttpOnly");
        jar.add("B", "device");
        assertEquals("MTIz", jar.get("A").getValue());
        assertEquals("A=MTIz; B=device", jar.string());

        final Object[] heard = { "none" };
        Transaction login = jar.newResetTransaction(file.getPath(), new Transaction() {
            @Override
            protected void handleChange(Object data) {
                heard[0] = data;
            }
        });
        login.prepare();
        jar.add("A=OTk5; Path=/");
        login.abort();
        assertEquals("MTIz", jar.get("A").getValue());
        assertEquals("none", heard[0]);

        login.prepare();
        jar.add("bbisticky=x");
        login.commit();
        assertNull(heard[0]);
        CookieJar reloaded = new CookieJar(file.getPath());
        reloaded.load(file.getPath());
        assertEquals("A=MTIz; B=device; bbisticky=x", reloaded.string());
    }
}
