package unnamed;

import java.util.TimerTask;

/** Writes the preferences to the record store, once. */
public final class RmsFlushTask extends TimerTask {
    private final AppState2 store;

    public RmsFlushTask(AppState2 store) {
        this.store = store;
    }

    public final void run() {
        try {
            AppState2.getStore(this.store).savePreferences();
        } catch (Exception e) {
            VideoController.reportError(e, "There was an error writing to the RMS.");
        }
    }
}
