/*
 * Tests the feed screens against the stub server in method-name order, with the phone sent Home
 * before each test. Names starting f, p, s, t and z run featured, popular, search, the feed
 * handler, then the failed request. The failed-request test runs last because it stops the server
 * for good. The feed-handler test builds the app's own objects through the MIDlet's class loader
 * and needs no screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The featured video, Search, Popular Videos, browsing, Related Videos and request errors. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FeedsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Calls getVideo on the current screen, which is null until a video has loaded.
     */
    private static Object video() {
        return Phone.call(Phone.get(Phone.root(), "currentScreen"), "getVideo");
    }

    private static String title() {
        return (String) Phone.get(video(), "title");
    }

    private static Vector<?> carouselVideos() {
        return (Vector<?>) Phone.get(Phone.get(Phone.get(Phone.root(), "currentScreen"), "carousel"), "videos");
    }

    @Test
    public void featuredVideoShowsOnHomeWithItsThumbnail() {
        // The featured title is checked against a '|'-delimited list of the stub titles, so only a
        // whole title matches.
        Phone.waitFor("the featured video", () -> video() != null && Phone.get(video(), "thumbnail") != null);
        String featured = "|Rooftop garden tour|Three-minute omelette|Sunrise over the lake|Forest birds in spring|"
                + "Cycling through the old town|Cat meets cucumber|Night bus across the city|Fresh bread without kneading|"
                + "Waves on a stormy coast|Juggling three balls: first lesson|";
        assertTrue(title(), featured.contains("|" + title() + "|"));
    }

    @Test
    public void searchShowsTheMatchesAndKeepsTheTerm() {
        // Key 1 opens the search box. "city" matches three stub videos and is kept in the
        // searchCache preference.
        Phone.press("1");
        Phone.enter("city", "Search");
        Phone.waitForTop("RelatedVideosPanel");
        assertEquals("city", Phone.header());
        assertEquals(3, carouselVideos().size());
        assertTrue(title(), "|Cycling through the old town|Night bus across the city|Rooftop garden tour|"
                .contains("|" + title() + "|"));
        assertEquals("city", ChannelTest.preference("searchCache"));
    }

    @Test
    public void popularVideosBrowseAndLoadMorePages() {
        // Key 5 opens a list whose second entry is Top Rated, with six videos on the first page.
        // Five RIGHT presses move from the first to the sixth video, pausing between moves. The
        // carousel must then grow to 11, and key 7's Related Videos must not include the current
        // video.
        Phone.press("5");
        Phone.waitForTop("list");
        Phone.press("DOWN", "SELECT");
        Phone.waitForTop("RelatedVideosPanel");
        assertEquals("Top Rated", Phone.header());
        assertEquals("Three-minute omelette", title());
        assertEquals(6, carouselVideos().size());
        for (int i = 0; i < 5; i++) {
            Phone.press("RIGHT");
            Phone.pause(300);
        }
        assertEquals("Juggling three balls: first lesson", title());
        Phone.waitFor("the next page", () -> carouselVideos().size() == 11);
        Phone.press("7");
        Phone.waitFor("related videos", () -> "Related Videos".equals(Phone.header()));
        for (Object video : carouselVideos()) {
            assertFalse("Juggling three balls: first lesson".equals(Phone.get(video, "title")));
        }
    }

    @Before
    public void goHome() {
        Phone.press("3");
        Phone.waitForTop("HomeScreen");
    }

    @Test
    public void zFailedRequestShowsTheConnectionError() {
        // With the server stopped, the first popular list entry fails with dialog 4, which SOFT2
        // dismisses to Home.
        Phone.server.stop();
        Phone.press("5");
        Phone.waitForTop("list");
        Phone.press("SELECT");
        Phone.waitFor("the connection error", () -> "dialog 4".equals(Phone.top()));
        Phone.press("SOFT2");
        Phone.waitForTop("HomeScreen");
    }

    @Test
    public void theFeedHandlerTakesEntriesWithoutOptionalElements() throws Exception {
        // The handler and request are built through the app's class loader so that their types
        // match accept's parameters. A feed entry with only a title must still give an author, and
        // the total of 7 must reach the request.
        ClassLoader app = Phone.midlet.getClass().getClassLoader();
        Object handler = app.loadClass("unnamed.Check").getConstructor().newInstance();
        Object request = app.loadClass("unnamed.VideoFeed").getConstructor(boolean.class, boolean.class)
                .newInstance(false, false);
        handler.getClass().getField("request").set(handler, request);
        String feed = "<feed xmlns='http://www.w3.org/2005/Atom'><openSearch:totalResults>7</openSearch:totalResults>"
                + "<entry><title>Bare video</title></entry></feed>";
        Object response = app.loadClass("unnamed.AppState").getConstructor(InputStream.class)
                .newInstance(new ByteArrayInputStream(feed.getBytes("UTF-8")));
        assertTrue((Boolean) handler.getClass().getMethod("accept", String.class, response.getClass())
                .invoke(handler, null, response));
        Vector<?> entries = (Vector<?>) Phone.get(handler, "entries");
        assertEquals(1, entries.size());
        assertEquals("Bare video", Phone.get(entries.elementAt(0), "title"));
        assertNotNull(Phone.get(entries.elementAt(0), "author"));
        assertEquals(7, Phone.get(request, "totalResults"));
    }
}
