/*
 * Drives the emulated phone through logging in, opening the account's lists and logging out, then
 * tests the login reply parser on its own. JUnit runs the tests in method-name order and they
 * share one running MIDlet, so each test starts where the one before it stopped: b needs a's
 * login, and c logs out what b used. The last test sorts after c and does not touch the phone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Log in, My Account and its lists, log out. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Expects the login dialog ("dialog 1") on top: SOFT2 opens the user name box, confirmed with
     * OK, then the password box, confirmed with Login.
     */
    static void login(String user, String password) {
        Phone.press("SOFT2");
        Phone.enter(user, "OK");
        Phone.enter(password, "Login");
    }

    static Vector<?> menuItems() {
        // Reads the items of the first menu on the root's menu stack; callers only search its
        // toString for "Logout".
        return (Vector<?>) Phone.get(((Vector<?>) Phone.get(Phone.root(), "menuStack")).elementAt(0), "items");
    }

    /**
     * Returns the primary text of the named row field on the current screen, such as "Playlists
     * (2)".
     */
    private static String row(String name) {
        return (String) Phone.get(Phone.get(Phone.get(Phone.get(Phone.root(), "currentScreen"), name), "primaryText"),
                "text");
    }

    /** Chooses the account row at this index and waits for its results. */
    private static Vector<?> open(int row, String title) {
        // Pressing 3 and then 4 reaches the account screen from wherever the previous open left
        // the phone.
        Phone.press("3", "4");
        Phone.waitForTop("AccountScreen");
        // Four UP presses put the selection on the first row, so the index counts DOWN presses
        // from 0; index 4 takes four.
        Phone.press("UP", "UP", "UP", "UP");
        for (int i = 0; i < row; i++) {
            Phone.press("DOWN");
        }
        Phone.press("SELECT");
        // A "list " title means the row first shows a chooser list. Its first entry is taken, and
        // the rest of the title is the header to wait for: "list bob" waits for the header "bob".
        if (title.startsWith("list ")) {
            Phone.waitForTop("list");
            Phone.press("SELECT");
            title = title.substring(5);
        }
        // The lambda needs an effectively final copy, because title may have been reassigned just
        // above.
        String header = title;
        // The header check keeps a panel that still shows the previous list's videos from passing
        // the wait.
        Phone.waitFor(title, () -> "RelatedVideosPanel".equals(Phone.top()) && header.equals(Phone.header()));
        return (Vector<?>) Phone.get(Phone.get(Phone.get(Phone.root(), "currentScreen"), "carousel"), "videos");
    }

    /**
     * Joins the titles, each followed by '|': two videos give "A|B|", and no videos give "".
     */
    private static String titles(Vector<?> videos) {
        StringBuilder titles = new StringBuilder();
        for (Object video : videos) {
            titles.append(Phone.get(video, "title")).append('|');
        }
        return titles.toString();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() {
        // Pressing 4 while logged out shows the login dialog. A wrong password leads to dialog 2,
        // which SOFT2 dismisses back to Home with no Logout item.
        Phone.press("4");
        Phone.waitForTop("dialog 1");
        login("alice", "secret");
        Phone.waitForTop("dialog 2");
        Phone.press("SOFT2");
        Phone.waitForTop("HomeScreen");
        assertFalse(menuItems().toString().contains("Logout"));
        Phone.press("4");
        Phone.waitForTop("dialog 1");
        login("alice", "alice123");
        Phone.waitForTop("AccountScreen");
        assertEquals("My Account : alice", Phone.header());
        assertTrue(menuItems().toString().contains("Logout"));
        // The account rows fill in after the screen shows, so the test waits for the subscriptions
        // row. The playlists row is then checked directly.
        Phone.waitFor("the playlists and subscriptions", () -> "Subscriptions (2)".equals(row("subscriptionsRow")));
        assertEquals("Playlists (2)", row("playlistsRow"));
    }

    @Test
    public void bTheAccountListsOpenTheirVideos() {
        // The expected titles and their order come from the stub server's data, and each list
        // opens by its row index.
        assertEquals("Three-minute omelette|Waves on a stormy coast|", titles(open(0, "Favorites")));
        assertEquals("Juggling three balls: first lesson|Paper plane that flies far|", titles(open(3, "My Videos")));
        assertEquals("Night bus across the city|", titles(open(4, "Received Videos")));
        assertEquals("Three-minute omelette|Fresh bread without kneading|", titles(open(1, "list Weekend cooking")));
        assertEquals("Lost in the archive|Rooftop garden tour|Night bus across the city|Cycling through the old town|",
                titles(open(2, "list bob")));
    }

    @Test
    public void cLogoutForgetsTheAccount() {
        // After Logout, dialog 16 shows. SOFT2 dismisses it, and pressing 4 again brings back the
        // login dialog, which shows the account is forgotten.
        Phone.choose("Logout");
        Phone.waitForTop("dialog 16");
        assertFalse(menuItems().toString().contains("Logout"));
        Phone.press("SOFT2", "4");
        Phone.waitForTop("dialog 1");
    }

    @Test
    public void theLoginReplyIsReadToItsLastLineAndAFailedReadIsNoLogin() {
        HttpRequestTask login = new HttpRequestTask();
        // The token and the user are taken from their keys in either line order, including when
        // the user name sits on the last line.
        assertTrue(login.accept(null, new AppState(new ByteArrayInputStream("YouTubeUser=bob\nAuth=token".getBytes()))));
        assertEquals("token bob", login.authToken + " " + login.username);
        assertTrue(login.accept(null, new AppState(new ByteArrayInputStream("Auth=key\nYouTubeUser=carol".getBytes()))));
        assertEquals("key carol", login.authToken + " " + login.username);
        // The stream fails on its first read; accept must throw a RuntimeException that carries
        // the IO message rather than report a login.
        InputStream reset = new InputStream() {
            public int read() throws IOException {
                throw new IOException("Connection reset");
            }
        };
        try {
            login.accept(null, new AppState(reset));
            fail("a reply that could not be read logged in as " + login.username);
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("Connection reset"));
        }
    }
}
