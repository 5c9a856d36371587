/*
 * A timer task that copies the application's store into the given Preferences and reads its "user"
 * preference. A failure there is reported and does not stop the second step: waitForState is
 * called on each registered VideoController while the listener list is locked.
 */
package unnamed;

import java.util.TimerTask;
import java.util.Vector;

public final class StoreSyncTask extends TimerTask {
    private final Preferences store;

    public StoreSyncTask(Preferences store) {
        this.store = store;
    }

    public final void run() {
        try {
            AppState state = AppState.getInstance();
            Preferences.setStore(this.store, AppState.getStore(state));
            Preferences.getStore(this.store).getPreference("user");
        } catch (Exception e) {
            VideoController.reportError(e, "There was an error reading from the RMS.");
        }

        Vector listeners = Preferences.getListeners(this.store);
        synchronized(listeners) {
            // The list is fetched again on every check, so each pass reads its current size.
            for(int index = 0; index < Preferences.getListeners(this.store).size(); ++index) {
                ((VideoController)Preferences.getListeners(this.store).elementAt(index)).waitForState();
            }

        }
    }
}
