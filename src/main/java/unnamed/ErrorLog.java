/*
 * Collects reported errors in one static string, each as "message: exception" on its own line, and
 * returns it through getLog.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** Keeps the most recently reported errors, up to 300 characters. */
public final class ErrorLog {

    private static long start;
    private static Vector log;
    private static Hashtable dups;
    private static Vector context;
    private final static Object lock = new Object();
    private static String lastError = null;
    private static StringBuffer deathLog;


    private synchronized static String emptyLog() {
        return deathLog.toString().trim();
    }

    public static synchronized String getLog() {
        // Until the first error is recorded, the trimmed deathLog text is returned instead.
        return lastError != null ? lastError : emptyLog();
    }

    public static void recordError(String message, Throwable e) {
        // Sanity-check.
        String error = message + ": " + e.toString();
        if (error == null) {
            return;
        }

        synchronized (lock) {
            lastError = (lastError != null) ? (lastError + "\n" + error) : error;

            // Keeps only the newest tail, so a 350-character log drops its first 50 characters and
            // the latest errors survive.
            if (lastError.length() > 300) {
                lastError = lastError.substring(lastError.length() - 300);
            }
        }
    }

    // Setup code
    static {
        start = System.currentTimeMillis();
        log = new Vector(150);
        dups = new Hashtable();
        context = new Vector();
        deathLog = new StringBuffer(256);
    }


}
