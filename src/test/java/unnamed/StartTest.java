/*
 * Checks that the main menu opens and closes on the soft keys and that Exit ends the running
 * MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void menuOpensAndClosesAndExitEndsTheMidlet() {
        Object root = Phone.root();
        Phone.press("SOFT2");
        // Opening the menu is asynchronous, so the test polls isMenuOpen rather than checking it
        // once.
        Phone.waitFor("the main menu", () -> (Boolean) Phone.call(root, "isMenuOpen"));
        Phone.press("SOFT1");
        Phone.waitFor("the menu to close", () -> !(Boolean) Phone.call(root, "isMenuOpen"));
        assertEquals("HomeScreen", Phone.screen());
        Phone.choose("Exit");
        // The MIDlet counts as ended once MIDletBridge reports a current MIDlet other than the one
        // Phone started.
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }
}
