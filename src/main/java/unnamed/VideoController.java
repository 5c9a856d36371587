package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * The engine that BaseMidlet drives and the app's controller: it owns the
 * screens, runs the command ids and holds the app's static services.
 */
public final class VideoController {
	private static VideoController instance;
	private static int streamFormatIndex;

	public int width;
	public int height;
	public SoftKeyScreen root;
	private final BaseMidlet midlet;
	private final Canvas canvas;
	private final Vector commands = new Vector();
	private final Timer timer = new Timer();
	private Menu mainMenu;
	private HomeScreen home;
	private Vector history = new Vector();
	private boolean dirty = true;

	public VideoController(BaseMidlet midlet, Canvas canvas, int width, int height) {
		instance = this;
		this.midlet = midlet;
		this.canvas = canvas;
		this.width = width;
		this.height = height;
		AppSettings.load();
		AppState2.getInstance().addListener(this);
		AppState2.getInstance().scheduleLogSend();
		this.root = new SoftKeyScreen(this);
		this.root.setFocused(true);
		this.mainMenu = Menu.createMainMenu(this.root);
		this.home = new HomeScreen(this.root, this.mainMenu, new AppState("Exit", 1, "Menu", -1));
		this.root.setCurrentScreen(this.home);
		this.timer.schedule(new PeriodicCheckTask(this), 60000, 60000);
	}

	public static VideoController getInstance() {
		return instance;
	}

	// ---- engine ----

	public void sizeChanged(int w, int h) {
		synchronized (this) {
			this.width = w;
			this.height = h;
			this.root.setBounds(0, 0, w, h);
			this.dirty = true;
		}
	}

	public boolean advanceState(int deltaMs) {
		synchronized (this) {
			while (this.commands.size() > 0) {
				Integer id = (Integer) this.commands.elementAt(0);
				this.commands.removeElementAt(0);
				runCommand(id.intValue());
				this.dirty = true;
			}
			boolean changed = this.root.refreshTree(deltaMs) | this.dirty;
			this.dirty = false;
			return changed;
		}
	}

	public void paint(CanvasGraphics g) {
		synchronized (this) {
			this.root.renderTree(g, 0, 0);
		}
	}

	public void onKeyPressed(KeyEvent e) {
		synchronized (this) {
			int id = this.root.findDefaultTarget(e);
			if (id == -1) {
				id = this.root.findFocusTarget(e);
			}
			if (id == -1 && !this.root.dismissPending && !this.root.isMenuOpen()) {
				id = shortcut(e.rawCode);
			}
			if (id >= 0) {
				runCommand(id);
			}
			this.dirty = true;
		}
	}

	public void handleInput(KeyEvent e) {
	}

	public void onEvent(PointerEvent e) {
	}

	public void onHide() {
		synchronized (this) {
			this.timer.cancel();
		}
	}

	/** The keypad shortcuts that the main menu shows. */
	private static int shortcut(int key) {
		switch (key) {
		case '1':
			return 81;
		case '3':
			return 41;
		case '4':
			return 40;
		case '5':
			return 8;
		case '6':
			return AppSettings.isShowSharing() ? 11 : -1;
		case '7':
			return 12;
		case '8':
			return AppSettings.isShowUpload() ? 28 : -1;
		case '#':
			return 49;
		}
		return -1;
	}

	// ---- commands ----

	/** Runs a command on the frame thread; callable from any thread. */
	public void handleCommand(int id) {
		synchronized (this.commands) {
			this.commands.addElement(new Integer(id));
		}
	}

	private void runCommand(int id) {
		switch (id) {
		case 1:
			this.midlet.quit();
			break;
		case 3:
			back();
			break;
		case 17:
			break;
		case 29:
		case 32:
			this.root.flushDismiss();
			break;
		case 41:
			show(this.home);
			break;
		default:
			this.root.forwardEvent(id);
		}
	}

	private void show(ContentPanel screen) {
		ContentPanel current = this.root.currentScreen;
		if (current != screen) {
			if (current != null) {
				current.onHide();
				this.history.addElement(current);
			}
			this.root.setCurrentScreen(screen);
			screen.onShow();
		}
	}

	private void back() {
		if (this.history.size() > 0) {
			ContentPanel previous = (ContentPanel) this.history.lastElement();
			this.history.removeElementAt(this.history.size() - 1);
			this.root.currentScreen.onHide();
			this.root.setCurrentScreen(previous);
			previous.onShow();
		}
	}

	/** The preference store is ready. */
	public void waitForState() {
	}

	// ---- static services ----

	public static void reportError(Throwable t, String message) {
		ErrorLog.recordError(message, t);
		AppState.logWarning(message, t);
	}

	public static void reportMetrics(int event, int source, int value, int elapsedMs) {
	}

	public static int mapCommandId(int requestType) {
		return requestType;
	}

	public static void refresh(VideoController controller) {
		if (controller != null) {
			controller.dirty = true;
		}
	}

	private static String property(String key, String fallback) {
		String value = AppState.getAppProperty(AppState.getInstance(), key);
		return value == null ? fallback : value;
	}

	public static String getStreamServer() {
		return property("StreamServer", "");
	}

	public static int getStreamFormatIndex() {
		return streamFormatIndex;
	}

	public static void chooseStreamFormat() {
		streamFormatIndex = 1;
	}

	public static String getGdataHost() {
		return property("GdataHost", "");
	}

	public static String getUploadsHost() {
		return property("UploadsHost", "");
	}

	public static String getDefaultHost() {
		return property("DefaultHost", "");
	}

	public static String getStreamFormat() {
		return property("StreamFormat", "");
	}

	public static String getClientKey() {
		return property("ClientKey", "");
	}

	public static String getDispatcherUrl() {
		return property("DispatcherUrl", "");
	}
}
