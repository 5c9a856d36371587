/*
 * Central application object. A MIDlet-backed singleton, made through create, reads the key codes,
 * soft key layout and locale settings from app properties. It also keeps the install id and a
 * preference map in record stores, and loads the localized string table. Other instances take on
 * narrower roles through their constructors: a text-metrics wrapper, an Atom request body, a
 * resource or file source, a login text-box flow, a reader of framed stream sections, and a
 * record-store helper. Static state is shared through instance: getLanguage, resolveLanguage and
 * the install-id methods read it, so create must run first. Preferences are a static map guarded
 * by lock, loaded lazily, marked dirty by putPreference and written back by savePreferences.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class AppState implements TextMetrics, Host, Source, EventHandler, ResultCallback, StreamWritable, CommandListener, Callback {
    /**
     * Guards the static preferences map and its dirty flag across every instance that reads or
     * writes preferences.
     */
    private static final Object lock;
    /**
     * Delegate for the text-metrics methods. It is set only by the wrapper constructor used by
     * wrap; when it is null, getHeight falls back to the body's byte length.
     */
    private TextMetrics inner;
    /**
     * Set only by the one-boolean constructor, to a new instance whose store is this one. So
     * parent.loadPreferences reads through this object's loadRecord, and savePreferences writes
     * through parent.store, which is this object again.
     */
    private AppState parent;
    private MIDlet midlet;
    /**
     * Whether an install report has been submitted since the last setInstallId. It stops
     * reportInstall from queuing duplicates.
     */
    private static boolean installSent;
    /**
     * Null until loadPreferences first runs; after that it maps preference names to byte arrays
     * for the whole process.
     */
    private static Hashtable preferences;
    /**
     * Zero means no id is known yet. getInstallId then tries the record store, then the app
     * property, then an install report.
     */
    private static long installId;
    private static AppState sharedInstance;
    /**
     * Set by putPreference and cleared after savePreferences writes. A save with nothing dirty
     * writes nothing.
     */
    private static boolean preferencesDirty;
    /**
     * Set by the private MIDlet constructor. Static methods read the language, locale and store
     * through it.
     */
    private static AppState instance;
    /**
     * Key codes default to -9999 in the static block, meaning not configured; the MIDlet
     * constructor overwrites them from app properties.
     */
    public static int selectKey;
    public static int leftSoftKey;
    public static int menuKey;
    public static int talkKey;
    public static int middleSoftKey;
    public static int rightSoftKey;
    public static int clearKey;

    static {
        lock = new Object();
        leftSoftKey = -9999;
        middleSoftKey = -9999;
        rightSoftKey = -9999;
        menuKey = -9999;
        selectKey = -9999;
        talkKey = -9999;
        clearKey = -9999;
    }

    public String getKey() {
        return "";
    }

    /**
     * Declares an Atom XML body encoded as UTF-8, matching the envelope built by the String
     * constructor and the encoding used by writeTo.
     */
    public String getContentType() {
        return "application/atom+xml; charset=utf-8";
    }

    public static int backKey = -9999;
    public static boolean reverseSoftkeys;
    public static boolean softkeysOnSideInLandscape;
    public static boolean useNativeCommands;
    public static boolean useNativeMenus;
    /**
     * Holds several things depending on the constructor. On the singleton it is the locale of the
     * loaded string table; on request objects it is the locale sent by sendRequest; in the login
     * flow it is the entered password; for an Atom body it is the closing markup.
     */
    public String language;
    private VideoController navigator;
    /**
     * Filled by accept with lower-cased keys, so getHeader must lower-case its lookup name too.
     */
    private Hashtable configEntries;
    public AppState store;

    /**
     * Requires accept to have run, since configEntries is created there. Returns null for a name
     * that no body line defined.
     */
    public String getHeader(String name) {
        return (String) configEntries.get(name.toLowerCase());
    }

    /**
     * Holds several things depending on the constructor. It is a resource path or file URL for
     * openConnection, the resolved locale on the singleton, the login name, or the opening Atom
     * markup.
     */
    public String username;
    /**
     * Framed input read by readNextSection; disposeStream closes it and sets it to null.
     */
    private DataInputStream dataIn;
    /**
     * Stream over the section last returned by readNextSection. It must be drained before the next
     * header can be read from the shared dataIn.
     */
    private CappedInputStream currentSection;

    /**
     * Maps a full record store to status -2 and any other store failure to -1; saveRecord returns
     * this code to its caller.
     */
    private static void throwStoreError(RecordStoreException e) throws ApiException {
        throw new ApiException(e.getMessage(), e instanceof RecordStoreFullException ? -2 : -1);
    }

    public Object[] extras;

    /**
     * Text passes through Assert.convertText before it is drawn or measured. wrap installs this
     * wrapper only for one language.
     */
    public void drawString(CanvasGraphics graphics, String text, int x, int y) {
        this.inner.drawString(graphics, Assert.convertText(text), x, y);
    }

    public int stringWidth(String text) {
        return this.inner.stringWidth(Assert.convertText(text));
    }

    /**
     * Goes through stringWidth so a single character gets the same text conversion as a whole
     * string.
     */
    public int charWidth(char ch) {
        return stringWidth(String.valueOf(ch));
    }

    /**
     * Measures the slice from start to start plus length; for example ("hello", 1, 3) measures
     * "ell".
     */
    public int measureString(String text, int start, int length) {
        return stringWidth(text.substring(start, start + length));
    }

    public int getHeight() {
        return this.inner != null ? this.inner.getHeight() : getContentLength();
    }

    public int getTimeout() {
        return -1;
    }

    public int getColor() {
        return this.inner.getColor();
    }

    public void setColor(int color) {
        this.inner.setColor(color);
    }

    public InputStream inputStream;

    /**
     * Returns the number of bytes written, which can exceed the character count; for example a
     * body of "é" writes 2 bytes.
     */
    public int writeTo(OutputStream stream) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        stream.write(bytes);
        return bytes.length;
    }

    public Connection taskQueue;
    /**
     * Holds several things depending on the constructor: the text box size limit, the source
     * length set by openConnection, or the byte written by sendRequest.
     */
    public int maxLength;

    public String body;
    public String token;
    public int flags;
    public VideoFeed settings;
    /**
     * Whole body read once by getCachedBytes; hasBody and takeInputStream fall back to it once the
     * stream is gone.
     */
    private byte[] cachedBytes;

    /**
     * Error reports are submitted as urgent; logWarning sends the same event as non-urgent.
     */
    public static void logError(String message, Throwable error) {
        logException(message, error, true);
    }

    public static void logWarning(String message, Throwable error) {
        logException(message, error, false);
    }

    public static AppState getInstance() {
        return instance;
    }

    public static AppState getStore(AppState appState) {
        return appState.store;
    }

    public static VideoFeed getSettings(AppState appState) {
        return appState.settings;
    }

    public static Connection getTaskQueue(AppState appState) {
        return appState.taskQueue;
    }

    /**
     * Only an instance built with a MIDlet can answer; every other instance has a null midlet.
     */
    public static String getAppProperty(AppState appState, String key) {
        return appState.midlet.getAppProperty(key);
    }

    /**
     * Clears installSent so that a later reportInstall can queue again, and persists the id at
     * once through saveInstallId.
     */
    public static synchronized void setInstallId(long id) {
        AppState.installId = id;
        installSent = false;
        saveInstallId(id);
    }

    /**
     * Application entry point. The constructor it calls registers the static instance and reads
     * every key and layout property.
     */
    public static AppState create(MIDlet midlet) {
        return new AppState(midlet, false);
    }

    /**
     * These three delegate to the source set by the body-plus-data or body-plus-source
     * constructors.
     */
    public InputStream getStream() throws IOException {
        return this.source.openStream();
    }

    public void closeSource() {
        this.source.close();
    }

    public int getSourceSize() throws IOException {
        return this.source.getLength();
    }

    /**
     * UTF-8 byte count, as sent over HTTP; if the encoding is unsupported it falls back to the
     * character count.
     */
    public int getContentLength() {
        try {
            return body.getBytes("UTF-8").length;
        } catch (IOException e) {
            return body.length();
        }
    }

    private FileConnection fileConnection;
    private Command okCommand;
    private Command loginCommand;
    private Source source;
    private Command cancelCommand;
    private TextBox textBox;

    public AppState(VideoController navigator, VideoFeed feed) {
        this(navigator);
    }

    public AppState(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
        this(false);
    }

    public AppState(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
        this.language = null;
    }

    public AppState(Host host) {
        new Hashtable();
    }

    private AppState(boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
    }

    public AppState(boolean flag1, boolean flag2, boolean flag3) {
    }

    public AppState(boolean flag1, boolean flag2) {
    }

    public AppState(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7) {
    }

    public AppState(MIDlet midlet) {
    }

    /**
     * Wires parent so that the preference methods reach back to this object's record-store code;
     * see the parent field.
     */
    public AppState(boolean flag) {
        this.parent = new AppState(this);
    }

    /**
     * Setup for the login flow: text boxes allow up to 320 characters, and navigator receives the
     * outcome of each command.
     */
    public AppState(VideoController navigator, boolean flag) {
        okCommand = new Command("OK", Command.OK, 1);
        loginCommand = new Command("Login", Command.OK, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        maxLength = 320;
        this.navigator = navigator;
    }

    /**
     * Default request values; sendRequest writes body, token and maxLength from these fields.
     */
    public AppState() {
        body = "0.0.0";
        username = "";
        token = "";
        maxLength = 1;
    }

    public AppState(String username, int maxLength, String locale, int flags) {
        this.username = username;
        this.maxLength = maxLength;
        this.language = locale;
        this.flags = flags;
    }

    /**
     * Body with an in-memory payload wrapped in an HttpRequestTask as its source.
     */
    public AppState(String body, byte[] data) {
        this.body = body;
        this.source = new HttpRequestTask(data);
    }

    public AppState(String body, Source source) {
        this.body = body;
        this.source = source;
    }

    public AppState(MultipartUpload upload, String locale) {
        this.username = locale;
    }

    /**
     * Wrapper made by wrap; every TextMetrics call is forwarded to inner.
     */
    private AppState(TextMetrics inner) {
        this.inner = inner;
    }

    private AppState(VideoController navigator) {
        this.navigator = navigator;
    }

    public AppState(InputStream in) {
        inputStream = in;
    }

    public AppState(AppState store) {
        this.store = store;
    }

    /**
     * Reads a 16-bit version and accepts only 1. It leaves the stream at the first section header
     * for readNextSection.
     */
    public AppState(DataInputStream dataIn) throws IOException {
        this.dataIn = dataIn;
        if (dataIn.readUnsignedShort() != 1) {
            throw new IOException("Unrecognised protocol version");
        }
    }

    /**
     * The opening and closing markup stay in username and language, so for this instance those
     * fields carry markup, not user data.
     */
    public AppState(String content) {
        // Wraps the content in an Atom entry.
        username = "<?xml version='1.0' encoding='UTF-8'?><entry" + " xmlns='http://www.w3.org/2005/Atom'" + " xmlns:openSearch='http://a9.com/-/spec/opensearchrss/1.0/'" + " xmlns:media='http://search.yahoo.com/mrss/'" + " xmlns:gd='http://schemas.google.com/g/2005'" + " xmlns:yt='http://gdata.youtube.com/schemas/2007'" + "><content>";
        language = "</content></entry>";
        body = username + content + language;
    }

    /**
     * Turns hyphens into underscores, then keeps a two-letter language, lower-cased, and an
     * optional two-letter region, upper-cased. For example "EN-us" gives "en_US", "pt_BR_x" gives
     * "pt_BR", "de_DEU" gives "de". A null locale or a language not two letters long, such as
     * "eng", gives "en".
     */
    public static String normalizeLanguage(String locale) {
        if (locale != null) {
            String[] parts = StringUtil.split(locale.replace('-', '_'), '_');
            if (parts[0].length() == 2) {
                String result = parts[0].toLowerCase();
                if (parts.length >= 2 && parts[1].length() == 2) {
                    result += "_" + parts[1].toUpperCase();
                }
                return result;
            }
        }
        return "en";
    }

    /**
     * A missing or non-numeric property yields the default; for example "-6" gives -6 and "abc"
     * gives defaultValue.
     */
    public int getIntProperty(String key, int defaultValue) {
        String value = getAppProperty(this, key);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }

    /**
     * Only the exact lower-case strings count, so "TRUE" or "yes" yields defaultValue.
     */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = getAppProperty(this, key);
        if (value != null) {
            if ("true".equals(value)) {
                return true;
            } else if ("false".equals(value)) {
                return false;
            }
        }
        return defaultValue;
    }

    public synchronized String getUsername() {
        if (this.username != null) {
            return this.username;
        }
        return "";
    }

    private void openConnection() throws IOException {
        if (this.username.startsWith("file:///")) {
            this.fileConnection = (FileConnection) Connector.open(this.username, Connector.READ);
            this.inputStream = this.fileConnection.openInputStream();
            this.maxLength = (int) this.fileConnection.fileSize();
        } else {
            this.inputStream = BoundedInputStream.openResource(this.getClass(), this.username);
            this.maxLength = this.inputStream.available();
        }
    }

    /**
     * OK checks the username box: an empty entry returns to the canvas with navigator command 55,
     * otherwise the name is kept and the password box follows. Login stores a non-empty password
     * in language and sends 26, or sends 53 when it is empty. Cancel sends 29. Each branch
     * restores the canvas before notifying navigator.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            if (this.textBox.getString().length() == 0) {
                Display.getDisplay(BaseMidlet.getMidlet()).setCurrent(BaseMidlet.getCanvas());
                this.navigator.handleCommand(55);
                return;
            }
            this.username = this.textBox.getString();
            this.showPasswordBox();
        } else if (command == this.loginCommand) {
            if (this.textBox.getString().length() != 0) {
                this.language = this.textBox.getString();
                Display.getDisplay(BaseMidlet.getMidlet()).setCurrent(BaseMidlet.getCanvas());
                this.navigator.handleCommand(26);
            } else {
                Display.getDisplay(BaseMidlet.getMidlet()).setCurrent(BaseMidlet.getCanvas());
                this.navigator.handleCommand(53);
            }
        } else if (command == this.cancelCommand) {
            Display.getDisplay(BaseMidlet.getMidlet()).setCurrent(BaseMidlet.getCanvas());
            this.navigator.handleCommand(29);
        }
    }

    /**
     * Closes the stream quietly and the file connection, ignoring errors, and clears both, so a
     * later openStream reopens the source.
     */
    public synchronized void close() {
        Assert.closeQuietly(this.inputStream);
        if (this.fileConnection != null) {
            try {
                this.fileConnection.close();
            } catch (IOException e) {
            }
        }
        this.inputStream = null;
        this.fileConnection = null;
    }

    /**
     * The first call reads the whole stream and drops it; later calls return the same array. If
     * the read fails, the stream is closed and an AppRuntimeException is thrown. Returns null when
     * there is neither a stream nor cached bytes.
     */
    public byte[] getCachedBytes() {
        if (this.cachedBytes == null && this.inputStream != null) {
            try {
                this.cachedBytes = Assert.readFully(this.inputStream);
            } catch (IOException e) {
                Assert.closeQuietly(this.inputStream);
                throw new AppRuntimeException(e.toString());
            }
            this.inputStream = null;
        }
        return this.cachedBytes;
    }

    /**
     * Maps en_AU and en_NZ to en_GB and null to "en"; any other value is returned unchanged. The
     * comparison is case-sensitive.
     */
    private static String normalizeLocale(String locale) {
        if (locale != null) {
            if (locale.equals("en_AU") || locale.equals("en_NZ")) {
                locale = "en_GB";
            }
        } else {
            locale = "en";
        }
        return locale;
    }

    /**
     * Wraps only when the loaded language is exactly "ja"; calling getLanguage here may load the
     * string table first.
     */
    public static TextMetrics wrap(TextMetrics inner) {
        if ("ja".equals(getLanguage()) == true) {
            return new AppState(inner);
        } else {
            return inner;
        }
    }

    /**
     * Tries in order: the cached value, the record store, then the InstallId property, which is
     * also persisted. If all three give zero, it queues an install report and returns 0.
     */
    public static synchronized long getInstallId() {
        if (installId == 0) {
            installId = readInstallIdFromStore();
        }
        if (installId == 0) {
            installId = loadInstallIdFromProperty();
        }
        if (installId == 0) {
            reportInstall();
        }
        return installId;
    }

    /**
     * Rebuilds configEntries on every call from store's body, decoded with the platform default
     * charset. Lines are split at newlines and then at '='; only lines that split into exactly two
     * parts are kept, with the key lower-cased. Always returns true.
     */
    public boolean accept(String name, AppState store) {
        this.configEntries = new Hashtable();
        String[] lines;
        if (store.hasBody()) {
            lines = StringUtil.split(new String(store.getCachedBytes()), '\n');
            for (int index = 0; index < lines.length; ++index) {
                String[] pair = StringUtil.split(lines[index], '=');
                if (pair.length == 2) {
                    this.configEntries.put(pair[0].toLowerCase(), pair[1]);
                }
            }
        }
        return true;
    }

    /**
     * Parses comma-separated integers and returns an array only when exactly maxCount values are
     * present. For maxCount 4, "1,2,3,4" gives [1,2,3,4], while "1,2,3" leaves count at 2, fails
     * the count + 1 check and gives null. A fifth value overflows the array and a bad number fails
     * to parse; both are logged and return null.
     */
    private static int[] parseIntList(int maxCount, String value) {
        if (value != null && value.length() != 0) {
            int offset = 0;
            int count = 0;
            try {
                int[] result = new int[maxCount];
                while (true) {
                    int newOffset = value.indexOf(",", offset);
                    if (newOffset == -1) {
                        break;
                    }
                    result[count++] = Integer.parseInt(value.substring(offset, newOffset));
                    offset = newOffset + 1;
                }
                result[count] = Integer.parseInt(value.substring(offset));
                if (count + 1 == maxCount) {
                    return result;
                }
            } catch (NumberFormatException e) {
                ErrorLog.recordError("CONFIG", e);
            } catch (ArrayIndexOutOfBoundsException e) {
                ErrorLog.recordError("CONFIG", e);
            }
            return null;
        }
        return null;
    }

    /**
     * Loads the map first so that a later save writes every entry, not only this key. A null value
     * removes the key and reports whether it was present. The dirty flag is set in both cases;
     * nothing reaches storage until savePreferences.
     */
    public boolean putPreference(String key, byte[] value) {
        synchronized (lock) {
            this.parent.loadPreferences();
            preferencesDirty = true;
            if (value == null) {
                return preferences.remove(key) != null;
            }
            preferences.put(key, value);
            return true;
        }
    }

    /**
     * Returns the stored array itself, so changing it changes the cached preference without
     * marking the map dirty.
     */
    public byte[] getPreference(String key) {
        synchronized (lock) {
            this.parent.loadPreferences();
            return (byte[]) preferences.get(key);
        }
    }

    /**
     * Returns the store size in bytes on success, or the status from throwStoreError (-1 or -2)
     * after logging the failure.
     */
    public int saveRecord(byte[] data, String name) {
        try {
            return this.saveRecordStore(data, name);
        } catch (ApiException e) {
            int statusCode = e.statusCode;
            ErrorLog.recordError(name, e);
            return statusCode;
        }
    }

    public boolean handle(RequestRecord requestRecord, ResponseBody responseBody) {
        return true;
    }

    /**
     * Returns false and logs the error instead of throwing; used on cleanup paths.
     */
    private boolean deleteStoreQuietly(String name) {
        try {
            this.deleteStore(name);
            return true;
        } catch (ApiException e) {
            ErrorLog.recordError(name, e);
            return false;
        }
    }

    /**
     * A store that does not exist counts as already deleted; other failures become an
     * ApiException.
     */
    private synchronized void deleteStore(String storeName) throws ApiException {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreNotFoundException ignored) {
        } catch (RecordStoreException ex) {
            throwStoreError(ex);
        }
    }

    /**
     * Acts only on a BitmapFont result: it passes the result's flags and text to Preferences as
     * upgrade info, then refreshes navigator.
     */
    public void onResult(Object result) {
        if (result instanceof BitmapFont) {
            BitmapFont profile = (BitmapFont) result;
            Preferences.getInstance().setUpgradeInfo(profile.getFlags(), profile.getText());
            VideoController.refresh(navigator);
        }
    }

    public boolean hasBody() {
        return this.inputStream != null || this.cachedBytes != null;
    }

    /**
     * Opens the source on first use, so maxLength reflects the opened file or resource.
     */
    public synchronized int getLength() throws IOException {
        if (this.inputStream == null) {
            openConnection();
        }
        return this.maxLength;
    }

    public synchronized InputStream openStream() throws IOException {
        if (this.inputStream == null) {
            openConnection();
        }
        return this.inputStream;
    }

    /**
     * Hands the live stream to the caller and clears the field, so close will not close it. If
     * only cached bytes exist, each call gets a new stream over them; if neither exists, the
     * result is null.
     */
    public InputStream takeInputStream() {
        if (this.inputStream == null && this.cachedBytes != null) {
            return new ByteArrayInputStream(this.cachedBytes);
        } else {
            InputStream result = this.inputStream;
            this.inputStream = null;
            return result;
        }
    }

    private static synchronized AppState getDefault() {
        if (sharedInstance == null) {
            sharedInstance = new AppState(false, false);
        }
        return sharedInstance;
    }

    /**
     * Loads the string table for the resolved locale on first use. parseStrings then sets language
     * to the locale of the matched table, which may differ from the requested one.
     */
    public static synchronized String getLanguage() {
        if (instance.language == null) {
            loadStringTable(resolveLanguage());
        }
        return instance.language;
    }

    /**
     * If no Connection exists yet, nothing is queued and installSent stays false, so the next
     * getInstallId retries.
     */
    private static synchronized void reportInstall() {
        if (!installSent) {
            Connection taskQueue = Connection.getInstance();
            if (taskQueue != null) {
                RequestRecord task = new RequestRecord("g:c", (short) 0);
                task.handler = new VideoFeed(false, false, false, false, false, false, false, false, false);
                taskQueue.submit(task, false);
                installSent = true;
            }
        }
    }

    /**
     * instance is assigned before any property is read, because getIntProperty and
     * getBooleanProperty read through getAppProperty(this). The soft keys default to -6 and -7
     * before the properties can override them.
     */
    private AppState(MIDlet midlet, boolean log) {
        this(false, false, false, false, false);
        this.midlet = midlet;
        instance = this;
        leftSoftKey = -6;
        rightSoftKey = -7;
        if ("j2me".equals(System.getProperty("microedition.platform"))) {
        }
        String j2mePlatform = System.getProperty("microedition.platform");
        getAppProperty(this, "DistributionChannel");
        backKey = getIntProperty("BackKey", backKey);
        leftSoftKey = getIntProperty("LeftSoftKey", leftSoftKey);
        middleSoftKey = getIntProperty("MiddleSoftKey", middleSoftKey);
        rightSoftKey = getIntProperty("RightSoftKey", rightSoftKey);
        boolean notNokia = (j2mePlatform == null || !j2mePlatform.toLowerCase().startsWith("nokia"));
        // The default for ReverseSoftkeys is true only when the platform property starts with the
        // prefix tested above.
        reverseSoftkeys = getBooleanProperty("ReverseSoftkeys", notNokia ? false : true);
        softkeysOnSideInLandscape = getBooleanProperty("SoftkeysOnSideInLandscape", false);
        boolean china = getBooleanProperty("DistributionInChina", false);
        boolean qwertyKeyboard = getBooleanProperty("QwertyKeyboard", false);
        // The swap runs after the soft key properties are read, so configured values are swapped
        // too; for example left -6 and right -7 become left -7 and right -6.
        if (reverseSoftkeys) {
            int swap = leftSoftKey;
            leftSoftKey = rightSoftKey;
            rightSoftKey = swap;
        }
        menuKey = getIntProperty("MenuKey", menuKey);
        selectKey = getIntProperty("SelectKey", selectKey);
        talkKey = getIntProperty("TalkKey", talkKey);
        clearKey = getIntProperty("ClearKey", clearKey);
        useNativeCommands = getBooleanProperty("UseNativeCommands", true);
        useNativeMenus = getBooleanProperty("UseNativeMenus", false);
        int softkeyHeight = getIntProperty("SoftkeyHeight", 0);
        parseIntList(12, getAppProperty(this, "AltNumberKeys"));
        parseIntList(4, getAppProperty(this, "AltArrowKeys"));
        // Native menus need native commands, so enabling menus forces commands on.
        if (useNativeMenus && !useNativeCommands) useNativeCommands = true;
        Display.getDisplay(this.midlet).numAlphaLevels();
        // The six-boolean constructor runs the one-boolean one, so this store has its parent wired
        // for the preference methods.
        this.store = new AppState(false, false, false, false, false, false);
        this.settings = new VideoFeed(false, false, false, false, false, false, false);
        new AppState((Host) new CanvasGraphics());
        this.taskQueue = new Connection(false);
        new AppState(this.midlet);
    }

    /**
     * Cached in instance.username after the first call. If the device locale normalizes to "en",
     * the DownloadLocale wins. A bare two-letter device locale is refined by a download locale of
     * the same language; otherwise the device locale stays. For example device "fr" with download
     * "fr_CA" gives "fr_CA", device "de_DE" with download "de_AT" gives "de_DE", and device "en"
     * with download "es" gives "es".
     */
    public static synchronized String resolveLanguage() {
        if (AppState.instance.username == null) {
            String locale = normalizeLanguage(System.getProperty("microedition.locale"));
            String downloadLocale = normalizeLanguage(getAppProperty(instance, "DownloadLocale"));
            if ("en".equals(locale) != true) {
                if (locale.length() == 2 && downloadLocale.startsWith(locale) == true) {
                    locale = downloadLocale;
                }
            } else {
                locale = downloadLocale;
            }
            instance.username = locale;
        }
        return instance.username;
    }

    /**
     * Persists a parsed id so later runs read it from the store; a missing or unparseable property
     * yields 0.
     */
    private static synchronized long loadInstallIdFromProperty() {
        String value = getAppProperty(AppState.instance, "InstallId");
        if (value != null) {
            try {
                long id = Assert.parseLong(value);
                saveInstallId(id);
                return id;
            } catch (NumberFormatException e) {
            }
        }
        return 0;
    }

    /**
     * Reads an 8-byte long. If that fails, the preference is removed from the map so the bad value
     * is not read again.
     */
    private static synchronized long readInstallIdFromStore() {
        DataInput input;

        input = ResourceLoader.openPreference("InstallId");

        if (input != null) {
            try {
                return input.readLong();
            } catch (IOException e) {
                AppState.instance.store.putPreference("InstallId", null);
            }
        }
        return 0;
    }

    /**
     * Encodes the id as 8 bytes and writes the preference map to storage at once, instead of
     * waiting for another save.
     */
    private static synchronized void saveInstallId(long id) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutput output = new DataOutputStream(buffer);
            output.writeLong(id);
            AppState store = AppState.instance.store;
            store.putPreference("InstallId", buffer.toByteArray());
            store.savePreferences();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Reads /strings.dat from the jar root and picks the best table through parseStrings; the
     * stream is closed in every case. A missing file or a parse error becomes a RuntimeException.
     */
    public static synchronized void loadStringTable(String locale) {
        InputStream in = BoundedInputStream.openResource("".getClass(), "/strings.dat");
        if (in != null) {
            locale = normalizeLocale(locale);
            try {
                parseStrings(locale, in);
            } catch (IOException e) {
                throw new RuntimeException("/strings.dat" + ": " + e.getMessage());
            } finally {
                Assert.closeQuietly(in);
            }
        } else {
            throw new RuntimeException("Missing /strings.dat");
        }
    }

    /**
     * Each section is a 4-byte content length, a 16-bit type, then content. The previous section
     * is waited on first because it reads from the same dataIn. Sections of any type but the one
     * matched here are skipped and return null, so null does not mean the end; at the end of the
     * stream readInt throws EOFException.
     */
    public EncodedResource readNextSection() throws IOException {
        Assert.checkNotNull(this.dataIn);
        if (this.currentSection != null) {
            this.currentSection.waitFinished();
            this.currentSection = null;
        }

        int contentLength = this.dataIn.readInt();
        int sectionType = this.dataIn.readUnsignedShort();
        if (sectionType == 33024) {
            this.currentSection = new CappedInputStream(this.dataIn, contentLength);
            return new EncodedResource(this.currentSection);
        } else {
            this.dataIn.skipBytes(contentLength);
            return null;
        }
    }

    /**
     * Waits for any open section before closing. Afterwards dataIn is null, so readNextSection
     * fails its null check.
     */
    public void disposeStream() throws IOException {
        Assert.checkNotNull(this.dataIn);
        if (this.currentSection != null) {
            this.currentSection.waitFinished();
            this.currentSection = null;
        }
        this.dataIn.close();
        this.dataIn = null;
    }

    /**
     * The box accepts up to maxLength characters and starts in lower-case Latin input; OK and
     * Cancel go to commandAction.
     */
    public void showUsernameBox() {
        this.textBox = new TextBox("YouTube Username", null, this.maxLength, TextField.ANY);
        this.textBox.setInitialInputMode("MIDP_LOWERCASE_LATIN");
        this.textBox.setCommandListener(this);
        this.textBox.addCommand(this.okCommand);
        this.textBox.addCommand(this.cancelCommand);
        Display.getDisplay(BaseMidlet.getMidlet()).setCurrent(this.textBox);
    }

    public void showPasswordBox() {
        String name = this.username;
        // Names longer than 10 characters are cut to 7 plus "..."; for example "abcdefghijk"
        // becomes "abcdefg...", while a 10-character name is shown whole.
        if (this.username.length() > 10) {
            name = this.username.substring(0, 7) + "...";
        }
        this.textBox = new TextBox("Password for " + name, null, this.maxLength, TextField.PASSWORD | TextField.SENSITIVE | TextField.NON_PREDICTIVE);
        this.textBox.setInitialInputMode("MIDP_LOWERCASE_LATIN");
        this.textBox.setCommandListener(this);
        this.textBox.addCommand(this.loginCommand);
        this.textBox.addCommand(this.cancelCommand);
        Display.getDisplay(BaseMidlet.getMidlet()).setCurrent(this.textBox);
    }

    /**
     * The store is deleted first so it holds a single record with id 1, which is the record
     * loadRecord reads. size is -1 from the open onward, so any failure before getSize triggers
     * the cleanup in the finally block. The result is the whole store size, not data.length.
     */
    private synchronized int saveRecordStore(byte[] data, String name) throws ApiException {
        int size = 0;
        deleteStore(name);

        RecordStore rs;
        try {
            size = -1;
            rs = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException ex) {
            throwStoreError(ex);
            return size;
        }

        try {
            try {
                try {
                    rs.addRecord(data, 0, data.length);
                    size = rs.getSize();
                } finally {
                    rs.closeRecordStore();
                }
            } finally {
                // A failed write leaves no partial store behind.
                if (size < 0) {
                    deleteStoreQuietly(name);
                }
            }
        } catch (RecordStoreException ex) {
            throwStoreError(ex);
        }
        return size;
    }

    /**
     * Reads only record 1. An empty store or a read failure yields null and deletes the store,
     * while a missing store yields null and is left alone.
     */
    public synchronized byte[] loadRecord(String name) {
        byte[] result = null;
        boolean deleteOnFailure = true;
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                if (rs.getNumRecords() > 0) {
                    result = rs.getRecord(1);
                } else {
                    result = null;
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreNotFoundException ex) {
            deleteOnFailure = false;
        } catch (RecordStoreException ex) {
            result = null;
            ErrorLog.recordError(name, ex);
        }
        if (result == null && deleteOnFailure) {
            deleteStoreQuietly(name);
        }
        return result;
    }

    /**
     * Serializes the ProfileLoader as the body of an urgent "g:upg/gn" request, with the same
     * object as handler, and returns its profile field as it stands right after submission.
     */
    public static BitmapFont upgradeAndSend(VideoFeed config, ResultCallback listener) {
        ProfileLoader step = new ProfileLoader(config, listener);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            step.writeTo(buffer);
        } catch (IOException e) {
            Assert.fail("impossible");
            return null;
        }
        RequestRecord task = new RequestRecord("g:upg/gn", (short) 0, buffer.toByteArray());
        task.handler = step;
        Connection.getInstance().submit(task, true);
        return step.profile;
    }

    /**
     * Builds an exception event with the time in field 2, the optional text in 20, the class name
     * in 21 and the optional message in 22. It is sent only when a Connection exists; otherwise
     * the event is dropped.
     */
    private static void logException(String text, Throwable exception, boolean urgent) {
        AnalyticsEvent event = new AnalyticsEvent(GdataConfig.exceptionEvent);
        event.setLong(2, System.currentTimeMillis());
        if (text != null) {
            event.setString(20, text);
        }
        event.setString(21, exception.getClass().getName());
        if (exception.getMessage() != null) {
            event.setString(22, exception.getMessage());
        }
        Connection taskQueue = Connection.getInstance();
        if (taskQueue != null) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                event.writeTo(buffer);
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
            RequestRecord task = new RequestRecord("g:log:ex", (short) 1, buffer.toByteArray());
            task.handler = new AppState(false, false, false, false);
            taskQueue.submit(task, urgent);
        }
    }

    /**
     * Request layout: version byte 1, UTF locale (empty when null), UTF body as the URI, UTF
     * token, maxLength as one byte (only the low 8 bits), then a UTF username only when it is
     * non-empty. The shared default instance, the request and listener go to the response handler.
     */
    public static void sendRequest(AppState configurationRequest, ResultCallback listener) throws IOException {
        AppState instance = getDefault();
        ByteArrayOutputStream rawRequest = new ByteArrayOutputStream();
        DataOutput stream = new DataOutputStream(rawRequest);
        stream.writeByte(1);
        String locale = configurationRequest.language;
        String uri = configurationRequest.body;
        if (locale == null) {
            locale = "";
        }
        stream.writeUTF(locale);
        stream.writeUTF(uri);
        stream.writeUTF(configurationRequest.token);
        stream.writeByte(configurationRequest.maxLength);
        if (configurationRequest.username != null && configurationRequest.username.length() > 0) {
            stream.writeUTF(configurationRequest.username);
        }
        ((DataOutputStream) stream).close();
        rawRequest.close();
        RequestRecord task = new RequestRecord("g:r", (short) 0, rawRequest.toByteArray());
        task.handler = new CanvasGraphics(instance, configurationRequest, listener);
        Connection.getInstance().submit(task, true);
    }

    /**
     * Layout: 16-bit signature, 16-bit string count and locale count, then for each locale a UTF
     * name and a 4-byte offset. The offset is skipped from the end of that table, and count UTF
     * strings follow. Only a strictly higher score replaces the pick, so ties keep the earlier
     * entry. For example "en_GB" becomes "en_gb": entry "en" scores 3 and "en_GB" scores 4, so
     * en_GB wins, and its original spelling is stored in instance.language.
     */
    public static synchronized String[] parseStrings(String locale, InputStream in) throws IOException {
        locale = normalizeLocale(normalizeLanguage(locale).toLowerCase());
        String language = locale.substring(0, 2);
        DataInput input = new DataInputStream(in);
        if (input.readUnsignedShort() == 64178) {
            int count = input.readUnsignedShort();
            int localeCount = input.readUnsignedShort();
            if (localeCount >= 1 && count >= 1) {
                int bestMatch = -1;
                int offset = 0;
                String matchedLocale = null;
                // Picks the best matching table: exact, prefix, same language, else the first one.
                for (int index = 0; index < localeCount; ++index) {
                    String tableLocale = input.readUTF();
                    String lowerTableLocale = tableLocale.toLowerCase();
                    int tableOffset = input.readInt();
                    int match;
                    if (locale.equals(lowerTableLocale)) {
                        match = 4;
                    } else if (locale.startsWith(lowerTableLocale)) {
                        match = 3;
                    } else if (lowerTableLocale.startsWith(language)) {
                        match = 2;
                    } else if (index == 0) {
                        match = 1;
                    } else {
                        match = 0;
                    }
                    if (match > bestMatch) {
                        bestMatch = match;
                        offset = tableOffset;
                        matchedLocale = tableLocale;
                    }
                }
                if (bestMatch != -1) {
                    instance.language = matchedLocale;
                    Assert.skip(input, offset);
                    String[] result = new String[count];
                    for (int index = 0; index < result.length; ++index) {
                        result[index] = input.readUTF();
                    }
                    return result;
                } else {
                    throw new IOException("Empty string resources");
                }
            } else {
                throw new IOException("Bum string resources");
            }
        } else {
            throw new IOException("Bum string resources signature");
        }
    }

    /**
     * Runs once per process, because the map is static. The record holds a 16-bit entry count,
     * then for each entry a UTF name, a 16-bit length and the bytes; the count bounds the loop, so
     * zero padding after the entries is ignored. After a read error the entries read so far are
     * kept. With no record, a zeroed 2000-byte record is written, which reads back as count 0.
     */
    private void loadPreferences() {
        synchronized (lock) {
            if (preferences != null) return;
            byte[] data = this.store.loadRecord("Preferences");
            Hashtable temp;
            if (data != null) {
                DataInput input = new DataInputStream(new ByteArrayInputStream(data));
                temp = new Hashtable();
                try {
                    int numEntries = input.readUnsignedShort();
                    int index = 0;
                    while (index < numEntries) {
                        ++index;
                        String name = input.readUTF();
                        byte[] value = new byte[input.readUnsignedShort()];
                        input.readFully(value);
                        temp.put(name, value);
                    }
                } catch (IOException e) {
                    ErrorLog.recordError("FLASH", e);
                }
            } else {
                this.store.saveRecord(new byte[2000], "Preferences");
                temp = new Hashtable();
            }
            preferences = temp;
            preferencesDirty = false;
        }
    }

    /**
     * Writes the same layout loadPreferences reads, only when the map is dirty. A null value is
     * written as zero bytes, and the record goes through parent.store, which on the store instance
     * is itself.
     */
    public void savePreferences() {
        synchronized (lock) {
            if (preferencesDirty) {
                try {
                    Hashtable temp = preferences;
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    DataOutput output = new DataOutputStream(buffer);
                    output.writeShort(temp.size());
                    for (Enumeration en = temp.keys(); en.hasMoreElements(); ) {
                        String name = (String) en.nextElement();
                        byte[] value = (byte[]) temp.get(name);
                        if (value == null) value = new byte[0];
                        output.writeUTF(name);
                        output.writeShort(value.length);
                        output.write(value);
                    }
                    byte[] data = buffer.toByteArray();
                    // The record is padded to at least 2000 bytes.
                    if (data.length <= 2000) {
                        byte[] padded = new byte[2000];
                        System.arraycopy(data, 0, padded, 0, data.length);
                        data = padded;
                    }
                    this.parent.store.saveRecord(data, "Preferences");
                } catch (IOException e) {
                    ErrorLog.recordError("FLASH", e);
                }
                preferencesDirty = false;
            }
        }
    }
}
