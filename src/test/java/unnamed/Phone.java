package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import stubserver.StubServer;

/**
 * Starts the stand-in server and the MIDlet in headless MicroEmulator, presses the phone's buttons and
 * reads the MIDlet's objects. MicroEmulator loads the MIDlet through its own class loader, so the app's
 * objects are read by reflection.
 */
final class Phone {
    static StubServer server;
    static MIDlet midlet;
    static File home;

    /**
     * Starts the MIDlet (Surefire forks a JVM a test class; a second start finds the first one's record
     * stores); extra JAD lines override the app's. It accepts the Terms of Use that the first start shows.
     */
    static void start(String... jadLines) throws Exception {
        // The temp home is made once per JVM, so a second start uses the same user.home and finds
        // the first start's record stores.
        if (home == null) {
            home = Files.createTempDirectory("minitube").toFile();
            System.setProperty("user.home", home.getPath());
        }
        // The MIDlet's HTTPS requests to the stub server are checked against this trust store.
        System.setProperty("javax.net.ssl.trustStore", "stubs/truststore.jks");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        server = StubServer.start(new File("stubs/data"), 0, 0);
        // Extra lines come first; a JAD line is added only when no line has its key. The key keeps
        // the colon, so an extra "Key: b" replaces "Key: a" but "KeyName: b" does not.
        List<String> lines = new ArrayList<>(Arrays.asList(jadLines));
        for (String line : Files.readAllLines(new File("src/main/jad/MiniTube.jad").toPath())) {
            String key = line.substring(0, line.indexOf(':') + 1);
            if (lines.stream().noneMatch(l -> l.startsWith(key))) {
                lines.add(line);
            }
        }
        File jadIn = new File(home, "in.jad"), jad = new File(home, "MiniTube.jad");
        Files.write(jadIn.toPath(), lines);
        server.writeJad(jadIn, jad);
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320", "--impl", "org.microemu.cldc.file.FileSystem",
                "unnamed.MiniTube", "--propertiesjad", jad.getPath()});
        // Compared by name, since the MIDlet class comes from MicroEmulator's loader and is not
        // the test's class.
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("unnamed.MiniTube"));
        midlet = MIDletBridge.getCurrentMIDlet();
        // A first start shows the Terms of Use; a later start with stored acceptance goes straight
        // to Home.
        waitFor("the Terms of Use or Home", () -> "TermsScreen".equals(screen()) || termsAccepted());
        if ("TermsScreen".equals(screen())) {
            press("SOFT1");
        }
        waitFor("the Home screen", () -> "HomeScreen".equals(screen()));
    }

    private static boolean termsAccepted() {
        try {
            Class<?> preferences = midlet.getClass().getClassLoader().loadClass("unnamed.Preferences");
            Object instance = preferences.getMethod("getInstance").invoke(null);
            // Before the store exists, the terms count as not accepted.
            return preferences.getMethod("getStore", preferences).invoke(null, instance) != null
                    && (Boolean) preferences.getMethod("isTermsAccepted").invoke(instance);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object app() {
        try {
            return midlet.getClass().getClassLoader().loadClass("unnamed.VideoController").getMethod("getInstance")
                    .invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object root() {
        return get(app(), "root");
    }

    /** The class name of the screen on show. */
    static String screen() {
        Object app = app();
        // Null while the controller or its root is not yet made, so this can be polled during
        // start.
        Object screen = app == null || get(app, "root") == null ? null : get(root(), "currentScreen");
        return screen == null ? null : screen.getClass().getSimpleName();
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The header of the screen on show. */
    static String header() {
        return (String) get(get(get(root(), "currentScreen"), "header"), "title");
    }

    /** What is on top of the screen: "dialog N" (its type), "list", "loading" or the screen's name. */
    static String top() {
        Object root = root();
        // The last element is the topmost; the menus are matched by identity with the root's
        // fields.
        Object top = ((Vector<?>) get(root, "screenStack")).lastElement();
        if (top == get(root, "optionsMenu")) {
            return "dialog " + get(top, "paneType");
        }
        return top == get(root, "listMenu") ? "list" : top == get(root, "commandMenu") ? "loading" : screen();
    }

    /** Waits for the top of the screen to be this (see top()). */
    static void waitForTop(String what) {
        waitFor(what, () -> what.equals(top()));
    }

    /** Types the text into the text box on show and chooses its command with this label. */
    static void enter(String text, String label) {
        // Waits until a text box with this command is on show; its listener is then called
        // directly, as choosing the command would.
        waitFor("a text box with " + label, () -> command(label) != null);
        TextBox box = (TextBox) current();
        box.setString(text);
        ((CommandListener) call(box, "getCommandListener")).commandAction(command(label), box);
    }

    private static Command command(String label) {
        Displayable box = current();
        if (box instanceof TextBox) {
            for (Object c : (Vector<?>) call(box, "getCommands")) {
                if (((Command) c).getLabel().equals(label)) {
                    return (Command) c;
                }
            }
        }
        return null;
    }

    /** Presses and releases the phone's buttons by name: SOFT1, SOFT2, UP, DOWN, LEFT, RIGHT, SELECT, 0-9, POUND. */
    static void press(String... buttons) {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (String name : buttons) {
            J2SEButton button = null;
            // If names repeat, the last match is used.
            for (Object b : DeviceFactory.getDevice().getButtons()) {
                if (((J2SEButton) b).getName().equals(name)) {
                    button = (J2SEButton) b;
                }
            }
            input.buttonPressed(button, '\0');
            input.buttonReleased(button, '\0');
            pause(200);
        }
    }

    /** Opens the main menu and chooses the item with this label. */
    static void choose(String label) {
        press("SOFT2");
        Object root = root();
        // The items are read only once the menu is open.
        waitFor("the main menu", () -> (Boolean) call(root, "isMenuOpen"));
        Object menu = ((Vector<?>) get(root, "menuStack")).lastElement();
        Vector<?> items = (Vector<?>) get(menu, "items");
        // At most one DOWN per item, so a label that is not there stops after a full pass and
        // SELECT takes whatever is selected then. An item matches when it ends with a space and
        // the label.
        for (int i = 0; i < items.size() && !((String) items.elementAt((Integer) get(menu, "selectedIndex"))).endsWith(" " + label); i++) {
            press("DOWN");
        }
        press("SELECT");
    }

    static Object get(Object target, String name) {
        // getDeclaredField sees one class only, so the walk up the superclasses finds inherited
        // fields; setAccessible reaches private ones.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + target.getClass());
    }

    /**
     * Only methods with no parameters are found.
     */
    static Object call(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no method " + name + " in " + target.getClass());
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 50 ms for up to 30 s; the condition is tested at least once, and its
        // exceptions are not caught.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pause(50);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interruption surfaces as an unchecked exception, so callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }
}
