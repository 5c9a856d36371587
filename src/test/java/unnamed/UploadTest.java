/*
 * Gives the emulator a fresh home folder in a temp directory, so its file system root c starts out
 * empty of videos. Test a expects the "no videos" dialog. Test b then creates the videos folder,
 * copies a clip in, previews it, uploads it as alice and finds it under My Videos. The tests run
 * in name order because test b adds the folder whose absence test a depends on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Upload a video from the phone's file system (JSR-75 over a folder of the test), after its preview. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UploadTest {
    /**
     * Created only in test b; setup leaves it absent.
     */
    static File videos;

    @BeforeClass
    public static void start() throws Exception {
        Phone.home = Files.createTempDirectory("minitube").toFile();
        // Set before Phone.start so the emulator, started afterwards, finds its .microemulator
        // folder under the temp home.
        System.setProperty("user.home", Phone.home.getPath());
        File root = new File(Phone.home, ".microemulator/filesystem/c");
        videos = new File(root, "videos");
        // The root gets a documents folder but no videos folder, so the upload search has
        // something to scan and finds no clip.
        new File(root, "documents").mkdirs();
        Phone.start();
    }

    @Test
    public void aPhoneWithoutVideosSaysSo() {
        Phone.choose("Upload");
        Phone.waitForTop("dialog 5");
        Phone.press("SOFT2", "SOFT1");
        Phone.waitForTop("HomeScreen");
    }

    @Test
    public void bAnUploadedVideoShowsInMyVideos() throws Exception {
        videos.mkdirs();
        Files.copy(new File("stubs/data/clip3s.3gp").toPath(), new File(videos, "holiday.3gp").toPath());
        Phone.choose("Upload");
        // The file chooser fills in asynchronously, so the test waits until it has a selected
        // path.
        Phone.waitFor("the video file", () -> Phone.call(Phone.get(Phone.root(), "currentScreen"), "getSelectedPath") != null);
        assertEquals("file:///c/videos/holiday.3gp", Phone.call(Phone.get(Phone.root(), "currentScreen"), "getSelectedPath"));
        Phone.press("SELECT");
        Phone.waitForTop("VideoScreen");
        assertEquals("Previewing holiday", Phone.header());
        Object screen = Phone.get(Phone.root(), "currentScreen");
        // The test waits for screenState 6, the same value WatchTest waits on as playback.
        Phone.waitFor("the preview", () -> WatchTest.state(screen) == 6);
        Phone.press("SOFT2");
        Phone.waitForTop("dialog 17");
        AccountTest.login("alice", "alice123");
        Phone.waitForTop("dialog 3");
        // Fields 1 and 2 of the first upload record are the user and the file path.
        assertEquals("alice file:///c/videos/holiday.3gp", Phone.server.uploads().get(0)[1] + " "
                + Phone.server.uploads().get(0)[2]);
        Phone.press("SOFT2", "4");
        Phone.waitForTop("AccountScreen");
        // Three DOWNs reach the fourth entry of the account screen, which the wait below expects
        // to be My Videos.
        Phone.press("DOWN", "DOWN", "DOWN", "SELECT");
        Phone.waitFor("My Videos", () -> "RelatedVideosPanel".equals(Phone.top()) && "My Videos".equals(Phone.header()));
        Vector<?> mine = (Vector<?>) Phone.get(Phone.get(Phone.get(Phone.root(), "currentScreen"), "carousel"), "videos");
        // The uploaded video's title is the path it was uploaded from.
        assertTrue(Phone.get(mine.elementAt(0), "title").equals("file:///c/videos/holiday.3gp"));
    }
}
