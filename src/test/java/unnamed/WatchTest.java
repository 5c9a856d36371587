/*
 * Plays stub videos found by search and checks player states, timing, volume and the error panel.
 * Before each test it presses 3 to return home, so the tests do not depend on their order. The
 * play helper searches with key 1 and opens the first result. The state and player helpers read
 * the screen's screenState and the player inside its video widget, and the tests poll them while
 * the emulator plays in the background.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Watch a video: play to the end and replay, pause and resume, volume and mute, a stream that is missing. */
public class WatchTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Before
    public void goHome() {
        // The previous test may leave any screen showing; waiting for HomeScreen means play always
        // starts from the same place.
        Phone.press("3");
        Phone.waitForTop("HomeScreen");
    }

    /** Searches, plays the first result and returns the video screen. */
    static Object play(String words) {
        Phone.press("1");
        Phone.enter(words, "Search");
        Phone.waitForTop("RelatedVideosPanel");
        Phone.press("SELECT");
        Phone.waitForTop("VideoScreen");
        return Phone.get(Phone.root(), "currentScreen");
    }

    /**
     * The tests wait on 6, 7 and 8 under the labels playback, the end and the error.
     */
    static int state(Object screen) {
        return (Integer) Phone.get(screen, "screenState");
    }

    static Player player(Object screen) {
        // Read afresh on each call, so a caller sees whatever player the widget holds at that
        // moment.
        return (Player) Phone.get(Phone.get(Phone.get(screen, "videoWidget"), "player"), "activePlayer");
    }

    @Test
    public void aVideoPlaysToTheEndAndReplays() {
        Object screen = play("garden");
        assertEquals("Rooftop garden tour", Phone.header());
        Phone.waitFor("playback", () -> state(screen) == 6);
        // JSR-135 reports duration in microseconds, so 3000000 is a three-second clip.
        assertEquals(3000000L, player(screen).getDuration());
        Phone.waitFor("the end", () -> state(screen) == 7);
        Phone.press("SELECT");
        Phone.waitFor("the replay", () -> state(screen) == 6 && player(screen).getState() == Player.STARTED);
        Phone.press("SOFT1");
        Phone.waitForTop("RelatedVideosPanel");
        // Leaving the video screen closes its player.
        assertEquals(Player.CLOSED, player(screen).getState());
    }

    @Test
    public void pauseResumeVolumeAndMute() {
        Object screen = play("sunrise");
        Phone.waitFor("playback", () -> state(screen) == 6);
        Phone.press("SELECT");
        // A JSR-135 stop moves a player from STARTED back to PREFETCHED, so that state marks the
        // pause.
        Phone.waitFor("the pause", () -> player(screen).getState() == Player.PREFETCHED);
        long paused = player(screen).getMediaTime();
        Phone.pause(500);
        // Media time unchanged after half a second shows that playback actually halted, not only
        // that the state changed.
        assertEquals(paused, player(screen).getMediaTime());
        Phone.press("SELECT");
        Phone.waitFor("the resume", () -> player(screen).getState() == Player.STARTED);
        VolumeControl volume = (VolumeControl) player(screen).getControl("VolumeControl");
        int level = volume.getLevel();
        Phone.press("DOWN");
        // Each DOWN lowers the level by 10 and each UP raises it by 10; for example, 80 goes to 70
        // and back to 80.
        Phone.waitFor("a lower volume", () -> volume.getLevel() == level - 10);
        Phone.press("UP");
        Phone.waitFor("the volume back", () -> volume.getLevel() == level);
        Phone.press("0");
        Phone.waitFor("mute", volume::isMuted);
        Phone.press("1");
        // Opening the search box with 1 pauses playback, and cancelling it resumes playback.
        Phone.waitFor("the pause while the search box shows", () -> player(screen).getState() == Player.PREFETCHED);
        Phone.enter("", "Cancel");
        Phone.waitFor("playback again", () -> player(screen).getState() == Player.STARTED);
    }

    @Test
    public void aMissingStreamShowsTheError() {
        Object screen = play("archive");
        // The archive result has no stream behind it, so the screen ends in state 8 instead of
        // playing.
        Phone.waitFor("the error", () -> state(screen) == 8);
        assertTrue((Boolean) Phone.get(Phone.get(screen, "errorPanel"), "visible"));
        assertEquals("Could not connect to video streaming server.", Phone.get(Phone.get(Phone.get(screen, "errorPanel"),
                "statusLabel"), "text"));
    }
}
