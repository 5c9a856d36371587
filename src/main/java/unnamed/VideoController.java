/*
 * Runs the app's engine loop and command dispatch. handleCommand queues ids, and waitForState and
 * refresh set volatile flags from any thread; advanceState consumes these on the frame thread
 * under the controller's monitor, then polls finished requests and refreshes the screen tree.
 * Commands either switch screens through show and back, which keep a history stack, or start
 * requests: one foreground task with a loading dialog, plus background tasks that poll routes to
 * finishBackground. Thumbnail downloads wait in their own queue and start one at a time. Commands
 * that need a login remember their id and run again after a successful login.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;

/**
 * The engine that BaseMidlet drives and the app's controller: it owns the
 * screens, runs the command ids, starts the requests, hands their results to
 * the screens and holds the app's static services.
 */
public final class VideoController {
	/**
	 * Set by the constructor and read through getInstance, for example by MiniTube.screen; null
	 * until an engine is built.
	 */
	private static VideoController instance;
	/**
	 * Zero until chooseStreamFormat sets it to 1; no method here sets it back.
	 */
	private static int streamFormatIndex;

	public int width;
	public int height;
	public SoftKeyScreen root;
	private final BaseMidlet midlet;
	/**
	 * Command ids waiting to run; handleCommand adds them and advanceState drains them in arrival
	 * order.
	 */
	private final Vector commands = new Vector();
	/**
	 * Runs the periodic check every 60 seconds; onHide cancels it.
	 */
	private final Timer timer = new Timer();
	/** Sends the requests and keeps the search history. */
	private final VideoFeed client = new VideoFeed(false, false, false);
	private final AppState loginBox = new AppState(this, false);
	private final SearchBoxController searchBox = new SearchBoxController(this);
	/**
	 * Back stack of screens. show removes the target before pushing the current screen, so home,
	 * then results, player, and results again leaves the stack as home, player.
	 */
	private final Vector history = new Vector();
	private HomeScreen home;
	private RelatedVideosPanel results;
	private VideoScreen player;
	private AccountScreen accountScreen;
	private ContactsScreen contacts;
	private ShareScreen share;
	private FlagVideoScreen flag;
	private TermsScreen terms;
	private VideoFileBrowser browser;
	private DebugScreen debug;
	private Account account;
	private Menu menu;
	private AppState backKeys;
	/** The file on preview, to upload. */
	private String preview;
	/** The command to go on with once logged in. */
	private int afterLogin;
	/** The request behind the loading dialog. */
	private HttpRequestTask task;
	/** Requests without a dialog: each an array of the task and the video it is for. */
	private final Vector background = new Vector();
	/**
	 * Videos waiting for a thumbnail; poll starts the next one only when no background task is
	 * running.
	 */
	private final Vector thumbnails = new Vector();
	/**
	 * Addresses still to share to; shareTo sends to one per request, and finish type 8 continues
	 * with the rest.
	 */
	private Vector recipients;
	/**
	 * Help entries from the last help list, indexed by the row chosen in command 73.
	 */
	private Vector helpTopics;
	/**
	 * True while the text screen shows the terms with an Accept key; command 72 then stores the
	 * acceptance.
	 */
	private boolean accepting;
	/**
	 * Makes advanceState report a change even when refreshTree reports none.
	 */
	private boolean dirty = true;
	/**
	 * Set by waitForState and cleared by advanceState, which then runs start once on the frame
	 * thread.
	 */
	private volatile boolean storeReady;
	/**
	 * Set by refresh and cleared by advanceState, which then checks whether to offer an upgrade.
	 */
	private volatile boolean refreshed;

	public VideoController(BaseMidlet midlet, Canvas canvas, int width, int height) {
		// Published before the preferences and screens are set up.
		instance = this;
		this.midlet = midlet;
		this.width = width;
		this.height = height;
		AppSettings.load();
		Preferences.getInstance().addListener(this);
		// Loading is only scheduled here; start runs once storeReady has been set.
		Preferences.getInstance().scheduleLoad();
		this.root = new SoftKeyScreen(this);
		this.root.setFocused(true);
		Menu menu = this.menu = Menu.createMainMenu(this.root);
		// The soft-key state most screens share; its command id 3 is the back case of runCommand.
		AppState backKeys = this.backKeys = new AppState("Back", 3, "Menu", -1);
		this.home = new HomeScreen(this.root, menu, new AppState("Exit", 1, "Menu", -1));
		this.results = new RelatedVideosPanel(this.root, menu, backKeys);
		this.player = new VideoScreen(this.root, menu, backKeys, AppSettings.isShowSharing());
		this.accountScreen = new AccountScreen(this.root, menu, backKeys);
		this.contacts = new ContactsScreen(this.root, null, new AppState("Cancel", 3, "Share", 31));
		this.share = new ShareScreen(this.root, menu, backKeys);
		this.flag = new FlagVideoScreen(this.root, menu, backKeys);
		this.terms = new TermsScreen(this.root, menu, backKeys);
		this.browser = new VideoFileBrowser(this.root, menu, backKeys);
		this.debug = new DebugScreen(this.root, menu, backKeys);
		this.root.setCurrentScreen(this.home);
		VideoFeed featured = new VideoFeed(false, false);
		featured.setRecentlyFeatured();
		// The featured feed loads without a dialog and without a video; finishBackground handles
		// it by its request type.
		this.background.addElement(new Object[] {this.client.fetchFeed(featured), null});
		// The first check runs after 60 seconds, then every 60 seconds until onHide cancels the
		// timer.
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
			// Under the monitor, so a resize cannot interleave with advanceState or paint, which
			// take the same lock.
			this.root.setBounds(0, 0, w, h);
			this.dirty = true;
		}
	}

	public boolean advanceState(int deltaMs) {
		synchronized (this) {
			// Flags set on other threads are acted on here, inside the monitor, so start and the
			// upgrade prompt touch screens only during a frame.
			if (this.storeReady) {
				this.storeReady = false;
				start();
			}
			if (this.refreshed) {
				this.refreshed = false;
				if (Preferences.getInstance().getUpgradeType() != 0) {
					// Shows the upgrade dialog with the stored link whenever the refreshed
					// preferences report a non-zero upgrade type.
					this.root.showMenu(21, "A new version of MiniTube is available.", Preferences.getInstance().getUpgradeUrl());
				}
			}
			// Each queued command runs in order and marks the frame dirty.
			while (this.commands.size() > 0) {
				Integer id = (Integer) this.commands.elementAt(0);
				this.commands.removeElementAt(0);
				runCommand(id.intValue());
				this.dirty = true;
			}
			poll();
			// The non-short-circuit operator makes refreshTree run on every frame, even when dirty
			// is already true.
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
			// The key goes first to the dialog's default target, then to the focused node, then to
			// a keypad shortcut; shortcuts apply only when no dismissal is pending and no menu is
			// open.
			int id = this.root.findDefaultTarget(e);
			if (id == -1) {
				id = this.root.findFocusTarget(e);
			}
			if (id == -1 && !this.root.dismissPending && !this.root.isMenuOpen()) {
				id = shortcut(e.rawCode);
			}
			if (id >= 0) {
				// Runs at once on the calling thread under the monitor, not through the command
				// queue.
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
			// A cancelled java.util.Timer accepts no new tasks, so the periodic check stops for
			// good.
			this.timer.cancel();
			if (this.root.currentScreen == this.player) {
				// Playback is stopped only when the player screen is on show.
				this.player.stopPlayback();
			}
			this.client.saveSearchHistory();
			// Unsent events are saved so that start can record them again after the next load.
			Preferences.getInstance().saveUnsentLogs(EventLog.getRecentEvents());
		}
	}

	/** The keypad shortcuts that the main menu shows. */
	private static int shortcut(int key) {
		// Maps keypad keys to command ids; for example, '5' gives 8, the popular-videos list. Keys
		// '6', '8' and '*' give -1 when sharing, upload or debug mode is off.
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
		case '*':
			return AppSettings.isDebugMode() ? 13 : -1;
		}
		return -1;
	}

	/** The preference store is ready: terms, search history, upgrade check, unsent logs. */
	private void start() {
		Preferences preferences = Preferences.getInstance();
		this.client.loadSearchHistory();
		// Until the terms are stored as accepted, they are fetched first, and the upgrade check
		// waits for acceptance in command 72.
		if (!preferences.isTermsAccepted()) {
			VideoFeed request = new VideoFeed(false, false);
			request.setTermsRequest();
			begin(this.client.startFetch(request));
		} else {
			checkUpgrade();
		}
		Vector logs = preferences.loadUnsentLogs();
		// A null result counts as no logs. Each saved event is replayed into the event log, and
		// one that fails to parse is reported without stopping the rest.
		for (int i = 0; logs != null && i < logs.size(); i++) {
			AnalyticsEvent event = new AnalyticsEvent(GdataConfig.metricsEvent);
			try {
				event.read(new ByteArrayInputStream(((ByteArrayKey) logs.elementAt(i)).data));
				EventLog.record(event);
			} catch (Exception e) {
				reportError(e, "Could not send a saved event.");
			}
		}
	}

	private void checkUpgrade() {
		// The version, platform, channel and locale travel in reused feed fields.
		if (Preferences.getInstance().isUpgradeCheckDue()) {
			VideoFeed info = new VideoFeed(false, false, false);
			info.query = AppSettings.getMidletVersion();
			info.searchTerm = AppSettings.getPlatformId();
			info.body = AppSettings.getDistributionChannel();
			info.videoId = AppSettings.getLocale();
			AppState.upgradeAndSend(info, new AppState(this, info));
		}
	}

	// ---- commands ----

	/** Runs a command on the frame thread; callable from any thread. */
	public void handleCommand(int id) {
		// Locks only the vector, so callers on any thread do not wait for a frame in progress.
		synchronized (this.commands) {
			this.commands.addElement(new Integer(id));
		}
	}

	private void runCommand(int id) {
		// A fresh request and the current screen's video are prepared for every command, whether
		// it uses them or not.
		VideoFeed request = new VideoFeed(false, false);
		VideoEntry video = this.root.currentScreen.getVideo();
		switch (id) {
		case 1:
			this.midlet.quit();
			break;
		case 3:
			if (this.root.currentScreen == this.contacts) {
				// Cancelling the contacts screen restores its earlier check marks before going
				// back.
				this.contacts.restoreChecks();
			}
			back();
			break;
		case 5:
			String query = this.searchBox.getSearchText().trim();
			// Searches that are blank after trim are ignored; others go into the search history,
			// which is saved at once.
			if (query.length() > 0) {
				this.client.pushSearchTerm(query);
				this.client.saveSearchHistory();
				request.setSearchQuery(query);
				begin(this.client.fetchFeed(request));
			}
			break;
		case 6:
			if (video != null) {
				ContentPanel from = this.root.currentScreen;
				this.player.source = this.menu;
				this.player.setState(this.backKeys);
				this.player.loadItem(video, from.getThumbnailX(), from.getThumbnailY());
				show(this.player);
			}
			break;
		case 8:
			ListDialog list = this.root.listMenu;
			list.clearItems();
			list.setTitle("Popular Videos");
			list.addItem("Most Viewed", 34);
			list.addItem("Top Rated", 35);
			list.addItem("Most Recent", 36);
			list.addItem("Watch On Mobile", 37);
			list.addItem("Recently Featured", 38);
			this.root.showListMenu();
			break;
		case 11:
			if (video != null) {
				this.share.setItem(video);
				show(this.share);
			}
			break;
		case 12:
			if (video != null && video.relatedUrl != null) {
				request.setRelatedVideos(video);
				begin(this.client.fetchFeed(request));
			}
			break;
		case 13:
			show(this.debug);
			break;
		case 14:
			this.account = null;
			Menu.setLogoutItem(false);
			this.accountScreen.clearAccountData();
			this.contacts.clearContacts();
			showHome();
			this.root.showMenu(16, "You are logged out.", "");
			break;
		case 15:
			request.setHelpRequest();
			begin(this.client.startFetch(request));
			break;
		case 17:
			checkUpgrade();
			break;
		case 19:
			// Without a login, loggedIn prompts and remembers 19, and finish runs 19 again once
			// the login succeeds.
			if (loggedIn(19)) {
				request.setContactsRequest(this.account);
				begin(this.client.fetchFeed(request));
			}
			break;
		case 21:
			// Cancelling the loading dialog cancels the foreground task and drops it, so poll
			// never finishes it.
			if (this.task != null) {
				this.task.cancel();
				this.task = null;
			}
			this.root.flushDismiss();
			break;
		case 24:
		case 25:
		case 56:
			this.loginBox.showUsernameBox();
			break;
		case 26:
			// The account exists before the login completes; a failed login in finish sets it back
			// to null.
			this.account = new Account(this.loginBox.username);
			begin(this.client.login(this.account, this.loginBox.language));
			break;
		case 28:
			show(this.browser);
			this.browser.startScan();
			break;
		case 29:
		case 32:
			this.root.flushDismiss();
			break;
		case 31:
			this.contacts.saveChecks();
			Vector names = new Vector();
			// The names are copied before the source is cleared, because shareTo keeps and
			// consumes the vector it is given.
			for (int i = 0; i < this.contacts.selectedNames.size(); i++) {
				names.addElement(this.contacts.selectedNames.elementAt(i));
			}
			this.contacts.selectedNames.removeAllElements();
			shareTo(names, 31);
			break;
		case 33:
			// Runs the id of the chosen list row; for example, Top Rated from command 8 runs 35.
			runCommand(this.root.getListSelection());
			break;
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
			// The command id itself selects which top-videos feed to request.
			request.setTopVideos(id);
			begin(this.client.fetchFeed(request));
			break;
		case 40:
			if (loggedIn(40)) {
				request.setAccountRequest(this.account, 84);
				begin(this.client.fetchFeed(request));
			}
			break;
		case 41:
			showHome();
			break;
		case 42:
		case 45:
		case 46:
			request.setAccountRequest(this.account, id);
			begin(this.client.fetchFeed(request));
			break;
		case 43:
		case 44:
			request.setAccountRequest(this.account, id);
			// 43 and 44 load without a dialog; finishBackground routes their results by request
			// type.
			this.background.addElement(new Object[] {this.client.fetchFeed(request), null});
			break;
		case 49:
			if (video != null) {
				this.flag.setContent(video);
				this.flag.open();
				show(this.flag);
			}
			break;
		case 50:
			Vector address = new Vector();
			address.addElement(this.share.getEmail());
			shareTo(address, 50);
			break;
		case 53:
			this.root.showMenu(13, "Please enter your password.", "");
			break;
		case 54:
			this.loginBox.showPasswordBox();
			break;
		case 55:
			this.root.showMenu(12, "Please enter your username.", "");
			break;
		case 57:
			request.setPlaylistRequest(this.account, this.accountScreen.getSelectedPlaylist());
			begin(this.client.fetchFeed(request));
			break;
		case 58:
			request.setSubscriptionRequest(this.account, this.accountScreen.getSelectedSubscription());
			begin(this.client.fetchFeed(request));
			break;
		case 59:
			// No second page is requested while one for the current results is still loading; the
			// next page starts after the last loaded id.
			for (int i = 0; i < this.background.size(); i++) {
				if (((HttpRequestTask) ((Object[]) this.background.elementAt(i))[0]).request == this.results.request) {
					return;
				}
			}
			this.background.addElement(new Object[] {this.client.fetchPage(this.results.request, this.results.getLastId() + 1), null});
			break;
		case 60:
			if (loggedIn(60)) {
				request.setFlagRequest(this.account, this.flag.getVideo().thumbnailId);
				begin(this.client.startRequest(request, new AppState(this.flag.getDescription()), null));
			}
			break;
		case 65:
			String path = this.browser.getSelectedPath();
			// In the file browser, the chosen file opens for preview in the player with an Upload
			// key that reruns 65. On the player screen, 65 uploads the previewed file once logged
			// in.
			if (this.root.currentScreen == this.browser && path != null) {
				VideoEntry file = new VideoEntry();
				file.isPreview = true;
				file.previewUrl = this.preview = path;
				file.title = VideoListItem.getBaseName(path);
				this.player.source = null;
				this.player.setState(new AppState("Back", 3, "Upload", 65));
				this.player.loadItem(file, 0, 0);
				show(this.player);
			} else if (this.root.currentScreen == this.player && loggedIn(65)) {
				begin(this.client.uploadVideo(this.account, this.preview));
			}
			break;
		case 72:
			if (this.accepting) {
				this.accepting = false;
				Preferences.getInstance().putString("termsAccepted", "true");
				Preferences.getInstance().scheduleSync();
				checkUpgrade();
			}
			this.history.removeElement(this.terms.previousScreen);
			this.root.forwardEvent(id);
			break;
		case 73:
			this.root.flushDismiss();
			// The row index matches helpTopics, because finish built the list in that order.
			VideoFeed topic = (VideoFeed) this.helpTopics.elementAt(this.root.listMenu.getSelectedIndex());
			showText(topic.searchTerm, topic.body, "Back");
			break;
		case 81:
			this.searchBox.showSearchBox();
			break;
		case 83:
			this.root.flushDismiss();
			try {
				this.midlet.openUrl(Preferences.getInstance().getUpgradeUrl());
			} catch (ConnectionNotFoundException e) {
				reportError(e, "Could not open the upgrade link.");
			}
			break;
		default:
			this.root.forwardEvent(id);
		}
	}

	/** True when logged in; else asks to log in and goes on with the command afterwards. */
	private boolean loggedIn(int next) {
		// A token is required, not just an account, since command 26 creates the account before
		// the login finishes.
		if (this.account != null && this.account.authToken != null) {
			return true;
		}
		this.afterLogin = next;
		this.root.showMenu(next == 40 ? 1 : 17, "Please log in to your YouTube account.", "");
		return false;
	}

	private void shareTo(Vector names, int command) {
		this.recipients = names;
		// Nothing is sent for an empty list. Each call sends to the first name and removes it, and
		// finish type 8 calls again, so three names give three requests in turn.
		if (names.size() > 0 && loggedIn(command)) {
			String recipient = (String) names.elementAt(0);
			names.removeElementAt(0);
			VideoFeed request = new VideoFeed(false, false);
			VideoEntry video = this.share.getVideo();
			request.setShare(this.account, video.thumbnailId, recipient, recipient);
			begin(this.client.startRequest(request, new VideoFeed(video.thumbnailId, video.title, true), null));
		}
	}

	private void show(ContentPanel screen) {
		ContentPanel current = this.root.currentScreen;
		// Showing the screen already on show does nothing, so the history never gains a
		// self-entry.
		if (current != screen) {
			this.history.removeElement(screen);
			this.history.addElement(current);
			screen.previousScreen = current;
			this.root.setCurrentScreen(screen);
			screen.onShow();
		}
	}

	private void back() {
		// With an empty history, back goes to the home screen.
		ContentPanel previous = this.home;
		if (this.history.size() > 0) {
			previous = (ContentPanel) this.history.lastElement();
			this.history.removeElementAt(this.history.size() - 1);
		}
		this.root.setCurrentScreen(previous);
		previous.onShow();
	}

	private void showHome() {
		// Going home clears the history, so back from home stays on home.
		this.history.removeAllElements();
		this.root.setCurrentScreen(this.home);
		this.home.onShow();
	}

	private void showText(String title, String text, String backLabel) {
		// A reference comparison, which matches because finish passes this same "Accept" literal
		// for type 20.
		this.accepting = backLabel == "Accept";
		this.terms.setState(new AppState(backLabel, 72, "Menu", -1));
		show(this.terms);
		this.terms.setTitle(title);
		this.terms.setText(text);
	}

	// ---- requests ----

	/** Shows the loading dialog for a request. */
	private void begin(HttpRequestTask task) {
		this.task = task;
		// The dialog shows this request; poll finishes the task once isDone holds.
		this.root.showCommandMenu(task.request);
	}

	private static boolean isDone(HttpRequestTask task) {
		// Done means failed or in state 8.
		return task.failed || task.state == 8;
	}

	private void poll() {
		HttpRequestTask done = this.task;
		if (done != null && isDone(done)) {
			this.task = null;
			finish(done);
		}
		// Iterates backwards so that removing an element does not skip the next one.
		for (int i = this.background.size() - 1; i >= 0; i--) {
			Object[] item = (Object[]) this.background.elementAt(i);
			HttpRequestTask task = (HttpRequestTask) item[0];
			if (isDone(task)) {
				this.background.removeElementAt(i);
				finishBackground(task, (VideoEntry) item[1]);
			}
		}
		// Only one thumbnail downloads at a time, and only when no other background task is
		// running.
		if (this.thumbnails.size() > 0 && this.background.size() == 0) {
			VideoEntry video = (VideoEntry) this.thumbnails.elementAt(0);
			this.thumbnails.removeElementAt(0);
			this.background.addElement(new Object[] {VideoFeed.fetchThumbnail(video.thumbnailUrl, video.thumbnailId), video});
		}
	}

	private void loadThumbnails(Vector videos) {
		for (int i = 0; i < videos.size(); i++) {
			VideoEntry video = (VideoEntry) videos.elementAt(i);
			// Only videos with a thumbnail URL and no image yet are queued.
			if (video.thumbnailUrl != null && !video.hasThumbnail()) {
				this.thumbnails.addElement(video);
			}
		}
	}

	private void finishBackground(HttpRequestTask done, VideoEntry video) {
		VideoFeed request = done.request;
		// entries is null unless the request's callback is a Check.
		Vector entries = request.callback instanceof Check ? ((Check) request.callback).entries : null;
		switch (request.requestType) {
		case 7:
			if (!done.failed) {
				video.setThumbnail(((VideoFeed) request.callback).thumbnail);
				// A new thumbnail refreshes both the home and results screens.
				this.home.onShow();
				this.results.onShow();
			}
			break;
		case 9:
			// Type 9 fills the home screen's featured slot with the first entry, or marks it
			// unavailable on failure or an empty list.
			if (done.failed || entries.size() == 0) {
				this.home.showFeaturedUnavailable();
			} else {
				this.home.setFeaturedSource((VideoEntry) entries.elementAt(0));
				loadThumbnails(entries);
			}
			break;
		case 13:
			if (!done.failed) {
				this.accountScreen.setPlaylists(entries);
			}
			break;
		case 15:
			if (!done.failed) {
				this.accountScreen.setSubscriptions(entries);
			}
			break;
		default:
			if (!done.failed) {
				this.results.appendVideos(entries, request);
				loadThumbnails(entries);
			}
		}
	}

	private void finish(HttpRequestTask done) {
		VideoFeed request = done.request;
		int type = request.requestType;
		if (done.failed) {
			// Any failure dismisses the loading dialog first, then shows a message chosen by
			// request type, with error text from the default error table.
			this.root.flushDismiss();
			String message = VideoFeed.getDefaultErrors().getErrorText(done);
			switch (type) {
			case 5:
				this.root.showMenu(3, "The upload failed.", message);
				break;
			case 6:
				// A failed login drops the half-made account, so loggedIn keeps prompting.
				this.account = null;
				this.root.showMenu(2, "Login failed.", "Please check your username and password. " + message);
				break;
			case 17:
				this.root.showMenu(15, "The video could not be flagged.", message);
				break;
			case 19:
			case 20:
			case 21:
				this.root.showMenu(8, message, "");
				break;
			default:
				this.root.showMenu(4, "There was a problem with the connection.", message);
			}
			return;
		}
		Vector entries = request.callback instanceof Check ? ((Check) request.callback).entries : null;
		switch (type) {
		case 4:
			this.root.flushDismiss();
			if (entries.size() == 0) {
				this.root.showMenu(18, "You have no YouTube contacts.", "");
			} else {
				this.contacts.clearContacts();
				this.contacts.loadContacts(entries, null);
				show(this.contacts);
			}
			break;
		case 5:
			this.root.showMenu(3, "Your video was uploaded.", "");
			break;
		case 6:
			HttpRequestTask login = (HttpRequestTask) request.callback;
			// The token, and the username if one came back, are taken from the login task; then
			// the command saved in afterLogin runs, so command 19 reopens the contacts request,
			// for example.
			this.account.authToken = login.authToken;
			if (login.username != null) {
				this.account.username = login.username;
			}
			this.root.flushDismiss();
			Menu.setLogoutItem(true);
			runCommand(this.afterLogin);
			break;
		case 8:
			// While recipients remain, the next share starts at once, without dismissing the
			// dialog in between.
			if (this.recipients.size() > 0) {
				shareTo(this.recipients, 31);
			} else {
				if (this.root.currentScreen == this.contacts) {
					back();
				}
				this.root.showMenu(10, "The video was shared.", "");
			}
			break;
		case 17:
			this.root.showMenu(14, "Thank you. The video was flagged.", "");
			break;
		case 19:
			ListDialog list = this.root.listMenu;
			list.clearItems();
			list.setTitle("Help");
			// For help requests the task itself is a HelpLoader; each entry becomes a list row
			// that runs command 73.
			this.helpTopics = ((HelpLoader) done).getHelpEntries();
			for (int i = 0; i < this.helpTopics.size(); i++) {
				list.addItem(((VideoFeed) this.helpTopics.elementAt(i)).searchTerm, 73);
			}
			this.root.showListMenu();
			break;
		case 20:
		case 21:
			this.root.flushDismiss();
			// Type 20 shows the text with an Accept key, which arms acceptance; type 21 uses Back.
			showText(request.title, ((HelpLoader) done).responseBody, type == 20 ? "Accept" : "Back");
			break;
		case 22:
			this.root.flushDismiss();
			this.accountScreen.setUserName(this.account.username);
			show(this.accountScreen);
			break;
		default:
			// Other types are video feeds: an empty one shows a notice; otherwise the results
			// screen opens and the thumbnails are queued.
			if (entries.size() == 0) {
				this.root.showMenu(5, "No videos were found.", "");
			} else {
				this.results.loadVideos(entries, request);
				show(this.results);
				loadThumbnails(entries);
			}
		}
	}

	/** The preference store is ready (called on the store's timer thread). */
	public void waitForState() {
		// Only sets a flag; start runs on the next advanceState.
		this.storeReady = true;
	}

	// ---- static services ----

	public static void reportError(Throwable t, String message) {
		ErrorLog.recordError(message, t);
		// Each error is both recorded in the error log and logged as a warning with its message.
		AppState.logWarning(message, t);
	}

	public static void reportMetrics(int event, int source, int value, int elapsedMs) {
		AnalyticsEvent metrics = new AnalyticsEvent(GdataConfig.metricsEvent);
		// Fields 1 to 4 hold the arguments, and field 5 holds the wall-clock time in milliseconds.
		metrics.set(1, event);
		metrics.set(2, source);
		metrics.set(3, value);
		metrics.set(4, elapsedMs);
		metrics.setLong(5, System.currentTimeMillis());
		EventLog.record(metrics);
	}

	public static int mapCommandId(int requestType) {
		return requestType;
	}

	/** A result came in on a network thread: look at it on the frame thread. */
	public static void refresh(VideoController controller) {
		if (controller != null) {
			// A null controller is ignored.
			controller.refreshed = true;
		}
	}

	private static String property(String key) {
		String value = AppState.getAppProperty(AppState.getInstance(), key);
		// Missing properties read as the empty string, so the getters below never return null.
		return value == null ? "" : value;
	}

	public static String getStreamServer() {
		return property("StreamServer");
	}

	public static int getStreamFormatIndex() {
		return streamFormatIndex;
	}

	public static void chooseStreamFormat() {
		streamFormatIndex = 1;
	}

	public static String getGdataHost() {
		return property("GdataHost");
	}

	public static String getUploadsHost() {
		return property("UploadsHost");
	}

	public static String getDefaultHost() {
		return property("DefaultHost");
	}

	public static String getStreamFormat() {
		return property("StreamFormat");
	}

	public static String getClientKey() {
		return property("ClientKey");
	}

	public static String getDispatcherUrl() {
		return property("DispatcherUrl");
	}
}
