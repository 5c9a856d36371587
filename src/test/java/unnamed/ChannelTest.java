/*
 * Checks the app's channel jobs against the stub server through one MIDlet run, in method-name
 * order. Test a reads the install id and terms preferences, and b shows a Help topic. Test c
 * causes an HTTP error and waits for the error and event reports, then opens Debug Output. Test d
 * stops the server and exits so events are saved, and e restarts the app and waits for the saved
 * event to arrive. The error-log test sorts last and uses ErrorLog from the test class path.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The g: channel's jobs: install id, Help, error and event logs, Debug Output, unsent events. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChannelTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Calls a static no-argument method through the MIDlet's class loader, so it reaches the
     * running app's statics. Reflection failures become an AssertionError.
     */
    static Object invoke(String className, String method) {
        try {
            return Phone.midlet.getClass().getClassLoader().loadClass(className).getMethod(method).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a preference through Preferences.getInstance().getValue; callers treat null as not yet
     * set.
     */
    static String preference(String key) {
        Object preferences = invoke("unnamed.Preferences", "getInstance");
        try {
            return (String) preferences.getClass().getMethod("getValue", String.class).invoke(preferences, key);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aInstallIdIsAssignedAndStoredAndTheTermsAccepted() {
        // The install id is assigned after start, so the test waits for its preference before it
        // checks that the app reports a nonzero id.
        Phone.waitFor("an install id", () -> preference("InstallId") != null);
        assertNotEquals(0L, invoke("unnamed.AppState", "getInstallId"));
        assertEquals("true", preference("termsAccepted"));
    }

    @Test
    public void bHelpListsTheTopicsAndShowsOne() {
        // In the Help list, DOWN then SELECT opens the second topic on a TermsScreen, and SOFT1
        // returns Home.
        Phone.choose("Help");
        Phone.waitForTop("list");
        Phone.press("DOWN", "SELECT");
        Phone.waitForTop("TermsScreen");
        assertEquals("Watching videos", Phone.header());
        assertTrue((String) Phone.get(Phone.get(Phone.get(Phone.root(), "currentScreen"), "body"), "text"),
                ((String) Phone.get(Phone.get(Phone.get(Phone.root(), "currentScreen"), "body"), "text"))
                        .startsWith("Select a video"));
        Phone.press("SOFT1");
        Phone.waitForTop("HomeScreen");
    }

    @Test
    public void cErrorsAndEventsReachTheServerAndDebugOutput() {
        // Logs in with a wrong password on purpose, which provokes the HTTP error that must reach
        // the server's exception logs.
        Phone.press("4");
        Phone.waitForTop("dialog 1");
        Phone.press("SOFT2");
        Phone.enter("alice", "OK");
        Phone.enter("wrong", "Login");
        Phone.waitForTop("dialog 2");
        Phone.press("SOFT2");
        Phone.waitFor("the error report", () -> Phone.server.exceptionLogs().stream()
                .anyMatch(log -> new String(log).contains("There was an error with the HTTP request.")));
        Phone.waitFor("events", () -> !Phone.server.eventLogs().isEmpty());
        ((VideoControllerAccess) () -> 13).run();
        // After the command handed to the controller just above, the Debug Output screen must
        // show, and the app's own ErrorLog must hold the error text.
        Phone.waitForTop("DebugScreen");
        assertTrue(((String) invoke("unnamed.ErrorLog", "getLog")).contains("There was an error with the HTTP request."));
    }

    @Test
    public void dUnsentEventsAreSavedOnExit() {
        // SOFT1 leaves Debug Output. The server is then stopped so that events cannot be sent, and
        // a video is opened before Exit, which must save at least one unsent event.
        Phone.press("SOFT1");
        Phone.waitForTop("HomeScreen");
        Phone.server.stop();
        Phone.press("UP", "SELECT");
        Phone.waitForTop("VideoScreen");
        Phone.choose("Exit");
        Phone.waitFor("the saved events", () -> preference("numUnsentLogs") != null
                && Integer.parseInt(preference("numUnsentLogs")) > 0);
    }

    @Test
    public void eSavedEventsAreSentOnTheNextStart() throws Exception {
        // Waits until the exited MIDlet is gone, then reads the saved bytes before the restart;
        // the restarted app must send exactly those bytes.
        Phone.waitFor("the end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        byte[] saved = preferenceBytes("unsentLog_0");
        Phone.start();
        Phone.waitFor("the saved event", () -> Phone.server.eventLogs().stream().anyMatch(e -> Arrays.equals(e, saved)));
    }

    @Test
    public void theErrorLogKeepsTheNewestErrors() {
        // Records four errors; the log must end with the newest error, written as the message, ":
        // ", then the exception.
        for (int i = 1; i <= 4; i++) {
            ErrorLog.recordError("Request " + i + " failed", new IOException("the connection was reset while the reply was read"));
        }
        assertTrue(ErrorLog.getLog(), ErrorLog.getLog().endsWith("Request 4 failed: java.io.IOException: the connection was reset while the reply was read"));
    }

    /**
     * Reads a preference's raw bytes from the store returned by the static
     * Preferences.getStore(instance).
     */
    static byte[] preferenceBytes(String key) throws ReflectiveOperationException {
        Object preferences = invoke("unnamed.Preferences", "getInstance");
        Object store = preferences.getClass().getMethod("getStore", preferences.getClass()).invoke(null, preferences);
        return (byte[]) store.getClass().getMethod("getPreference", String.class).invoke(store, key);
    }

    /** Hands a command to the controller, as its timers and text boxes do. */
    interface VideoControllerAccess {
        /**
         * The only abstract method, so a lambda such as () -> 13 supplies the command number that
         * run hands to the controller's handleCommand.
         */
        int command();

        default void run() {
            try {
                Object app = Phone.app();
                app.getClass().getMethod("handleCommand", int.class).invoke(app, command());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
