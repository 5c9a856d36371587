/*
 * A timer task that, when run, saves the preferences of the store reached through
 * Preferences.getStore. It reports any exception through reportError, so the exception never
 * escapes the timer thread.
 */
package unnamed;

import java.util.TimerTask;

/** Writes the preferences to the record store, once. */
public final class RmsFlushTask extends TimerTask {
    private final Preferences store;

    public RmsFlushTask(Preferences store) {
        this.store = store;
    }

    public final void run() {
        try {
            Preferences.getStore(this.store).savePreferences();
        } catch (Exception e) {
            VideoController.reportError(e, "There was an error writing to the RMS.");
        }
    }
}
