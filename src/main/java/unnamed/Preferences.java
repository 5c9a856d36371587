/*
 * Singleton front for a string-keyed preference store that holds byte arrays; setStore must run
 * before reads or writes. Text is stored as its bytes, integers as decimal text, and booleans as
 * "1" or "0". A timer thread runs the load and flush tasks, and the class also keeps queued logs
 * and the last upgrade check. The static self-taking accessors expose store and listeners.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

public final class Preferences {

    private static final Preferences INSTANCE = new Preferences();
    /**
     * Null until setStore; getValue catches the resulting exception, but the put methods
     * dereference it directly.
     */
    private AppState store;
    private Timer timer;
    private Vector listeners;

    public static Preferences getInstance() {
        return INSTANCE;
    }

    public static AppState getStore(Preferences self) {
        return self.store;
    }

    public static Vector getListeners(Preferences self) {
        return self.listeners;
    }

    /**
     * A zero delay runs the task at once on the timer's single background thread, in order with
     * other scheduled tasks.
     */
    public final void scheduleLoad() {
        timer.schedule(new StoreSyncTask(this), 0L);
    }

    public final void scheduleSync() {
        timer.schedule(new RmsFlushTask(this), 0L);
    }

    /**
     * Writes the count, then each log's bytes under unsentLog_0 to unsentLog_n-1, then saves the
     * store.
     */
    public final void saveUnsentLogs(Vector logs) {
        int size = logs.size();
        putString("numUnsentLogs", Integer.toString(size));
        for (int i = 0; i < size; i++) {
            String key = (new StringBuffer()).append("unsentLog_").append(i).toString();
            ByteArrayKey k = (ByteArrayKey) logs.elementAt(i);
            store.putPreference(key, k.data);
        }

        store.savePreferences();
    }

    /**
     * Loading consumes the logs: each key and the count are cleared and a flush is scheduled. Null
     * comes back when the count is missing, unparsable or zero, and entries with no data are
     * skipped.
     */
    public final Vector loadUnsentLogs() {
        String s = getValue("numUnsentLogs");
        if (s != null) {
            int numLogs = 0;
            try {
                numLogs = Integer.parseInt(s);
            } catch (NumberFormatException _ex) {
            }
            if (numLogs > 0) {
                Vector v = new Vector();
                for (int i = 0; i < numLogs; i++) {
                    String key = (new StringBuffer()).append("unsentLog_").append(i).toString();
                    ByteArrayKey k = new ByteArrayKey(store.getPreference(key));
                    if (k.data != null) {
                        v.addElement(k);
                    }
                    store.putPreference(key, null);
                }

                store.putPreference("numUnsentLogs", null);
                scheduleSync();
                return v;
            }
        }
        return null;
    }

    public final synchronized void setUpgradeInfo(int upgradeType, String url) {
        putString("upgradeType", String.valueOf(upgradeType));
        // Type 0 removes any stored URL; other types store the given one.
        if (upgradeType == 0) {
            store.putPreference("upgradeUrl", null);
        } else {
            putString("upgradeUrl", url);
        }
        // Time and app version recorded here are what isUpgradeCheckDue compares against.
        putString("upgradeCheckedTime", String.valueOf(System.currentTimeMillis()));
        putString("upgradeCheckedVer", AppSettings.getMidletVersion());
    }

    public final synchronized boolean isUpgradeCheckDue() {
        String timeStr = getValue("upgradeCheckedTime");
        String ver = getValue("upgradeCheckedVer");
        long timeVal = timeStr != null ? Long.parseLong(timeStr) : 0L;
        if (ver != null && ver.equals(AppSettings.getMidletVersion())) {
            // 0x5265c00 is 86,400,000 ms, so with an unchanged version a check is due over a day
            // after the last; a missing time counts as 0.
            return System.currentTimeMillis() - timeVal > 0x5265c00L;
        } else {
            return true;
        }
    }

    public final String getValue(String key) {
        byte raw[] = null;
        try {
            raw = store.getPreference(key);
        } catch (Exception e) {
            VideoController.reportError(e, "There was an error reading a value from the PreferenceStore.");
        }
        if (raw != null) {
            // Decodes with the default charset, matching getBytes in putString.
            return new String(raw);
        } else {
            return null;
        }
    }

    public final void putBoolean(String key, boolean value) {
        putString(key, value ? "1" : "0");
    }

    public final void addListener(VideoController controller) {
        synchronized (listeners) {
            // A controller already present is not added again; locking on the vector guards it
            // across threads.
            if (!listeners.contains(controller)) {
                listeners.addElement(controller);
            }
        }
    }

    public final boolean isTermsAccepted() {
        String value = INSTANCE.getValue("termsAccepted");
        // Compares case-insensitively with "true", so a value written by putBoolean ("1") reads as
        // false here.
        return value != null && "true".equals(value.toLowerCase());
    }

    public final synchronized int getUpgradeType() {
        String value = getValue("upgradeType");
        return value != null ? Integer.parseInt(value) : 0;
    }

    public final int getInt(String key) {
        // -1 means missing or unparsable, so a stored -1 cannot be told apart.
        int result = -1;
        String s = getValue(key);
        if (null != s) {
            try {
                result = Integer.parseInt(s);
            } catch (NumberFormatException _ex) {
            }
        }
        return result;
    }

    public final boolean getBoolean(String key) {
        // Only an exact "1" is true; missing or other text is false.
        return "1".equals(getValue(key));
    }

    public final synchronized String getUpgradeUrl() {
        return getValue("upgradeUrl");
    }

    public static AppState setStore(Preferences self, AppState store) {
        return self.store = store;
    }

    private Preferences() {
        timer = new Timer();
        listeners = new Vector();
    }

    public final void putString(String key, String value) {
        store.putPreference(key, value.getBytes());
    }

    public final void putInt(String key, int value) {
        putString(key, Integer.toString(value));
    }

}
