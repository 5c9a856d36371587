/*
 * Starts the phone with a manifest line declaring version 0.9.0, so the app sees itself as older
 * and offers the upgrade.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** An older MIDlet is offered the new version and can open its link. */
public class UpgradeTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("MIDlet-Version: 0.9.0");
    }

    @Test
    public void anOlderVersionIsOfferedTheUpgrade() {
        Phone.waitForTop("dialog 21");
        assertEquals("1", ChannelTest.preference("upgradeType"));
        assertTrue(ChannelTest.preference("upgradeUrl").endsWith("/download/MiniTube.jad"));
        Phone.press("SOFT2");
        // Either outcome passes: the MIDlet ends after handing the link to the platform, or the
        // app goes back to the home screen.
        Phone.waitFor("the link handed to the phone", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet
                || "HomeScreen".equals(Phone.top()));
    }
}
