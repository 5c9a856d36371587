/*
 * Drives the emulated phone through one ordered sequence: setup waits for the featured video,
 * records its thumbnail id and brings the share screen to the top. The tests then mail the video,
 * reject a blank address, send it to a contact and flag it. They run in name order (a to d)
 * because each starts where the previous one left the app. Test b's mail count of one relies on
 * test a's send, and test d's complaint expects bob, who logged in during test c.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Share a video by e-mail and with contacts, and flag a video. Sharing is off in this build's menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShareFlagTest {
    /**
     * Thumbnail id of the featured video, read once in setup and compared with what the stub
     * server records in every test.
     */
    static String videoId;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // The featured video arrives asynchronously, so getVideo must be non-null before its
        // thumbnailId can be read.
        Phone.waitFor("the featured video", () -> Phone.call(Phone.get(Phone.root(), "currentScreen"), "getVideo") != null);
        videoId = (String) Phone.get(Phone.call(Phone.get(Phone.root(), "currentScreen"), "getVideo"), "thumbnailId");
        ((ChannelTest.VideoControllerAccess) () -> 11).run();
        // Every test starts from the share screen or returns to it, so it must be on top before
        // the first test runs.
        Phone.waitForTop("ShareScreen");
    }

    @Test
    public void aShareByEmailLogsInAndSends() {
        Phone.press("SELECT");
        Phone.enter("friend@example.com", "Email");
        Phone.waitForTop("dialog 17");
        // No one is logged in yet, so sending prompts for a login first.
        AccountTest.login("alice", "alice123");
        Phone.waitForTop("dialog 10");
        List<String[]> mails = Phone.server.mails();
        // Fields 0 and 1 of the first recorded mail are the address and the video id, joined by a
        // space so one assertion checks both.
        assertEquals("friend@example.com " + videoId, mails.get(0)[0] + " " + mails.get(0)[1]);
        Phone.press("SOFT2");
    }

    @Test
    public void bABlankAddressIsAskedAgain() {
        Phone.press("SELECT");
        Phone.enter("", "Email");
        Phone.waitForTop("dialog 11");
        Phone.press("SOFT2");
        Phone.enter("", "Cancel");
        Phone.waitForTop("ShareScreen");
        // The blank address and the cancel sent nothing, so the count stays at the single mail
        // from test a.
        assertEquals(1, Phone.server.mails().size());
    }

    @Test
    public void cShareWithAContactReachesTheirReceivedVideos() {
        // DOWN then SELECT picks the second share option, which leads to the contacts list.
        Phone.press("DOWN", "SELECT");
        Phone.waitForTop("ContactsScreen");
        Phone.press("SELECT", "SOFT2");
        Phone.waitForTop("dialog 10");
        assertEquals(videoId, Phone.server.inbox("bob").get(0));
        Phone.press("SOFT2");
        // Logs alice out and bob in, so the received list that follows is bob's own.
        Phone.choose("Logout");
        Phone.waitForTop("dialog 16");
        Phone.press("SOFT2", "4");
        Phone.waitForTop("dialog 1");
        AccountTest.login("bob", "bob123");
        Phone.waitForTop("AccountScreen");
        // Four DOWNs reach the fifth entry of the account screen, which the wait below expects to
        // be Received Videos.
        Phone.press("DOWN", "DOWN", "DOWN", "DOWN", "SELECT");
        Phone.waitFor("Received Videos", () -> "RelatedVideosPanel".equals(Phone.top())
                && "Received Videos".equals(Phone.header()));
        assertEquals(videoId, Phone.get(Phone.call(Phone.get(Phone.root(), "currentScreen"), "getVideo"), "thumbnailId"));
    }

    @Test
    public void dFlagSendsTheChosenCategory() {
        Phone.press("POUND");
        Phone.waitForTop("FlagVideoScreen");
        Phone.press("DOWN", "SELECT");
        // The test takes the flag screen's state field username reading "Back" as the sign that
        // the subtype list is showing.
        Phone.waitFor("the subtypes", () -> "Back".equals(Phone.get(Phone.get(Phone.get(Phone.root(), "currentScreen"),
                "state"), "username")));
        Phone.press("DOWN", "SELECT", "DOWN", "DOWN", "DOWN", "DOWN", "SELECT");
        Phone.waitForTop("dialog 14");
        String[] complaint = Phone.server.complaints().get(0);
        assertEquals(videoId + " bob", complaint[0] + " " + complaint[1]);
        // The complaint text is also the failure message, so a failed check shows it; category and
        // subtype are joined by a newline.
        assertTrue(complaint[2], complaint[2].contains("Violent or Repulsive Content\nPhysical Attack"));
    }
}
