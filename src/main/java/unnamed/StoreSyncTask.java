package unnamed;

import java.util.TimerTask;
import java.util.Vector;

public final class StoreSyncTask extends TimerTask {
    private final AppState2 store;

    public StoreSyncTask(AppState2 store) {
        this.store = store;
    }

    public final void run() {
        try {
            AppState2 target = this.store;
            AppState state = AppState.getInstance();
            Connection connection = state.taskQueue;
            AppState2.setStore(target, AppState.getStore(state));
            AppState2.getStore(this.store).getPreference("user");
        } catch (Exception e) {
            VideoController.reportError(e, "There was an error reading from the RMS.");
        }

        Vector listeners = AppState2.getListeners(this.store);
        synchronized(listeners) {
            for(int index = 0; index < AppState2.getListeners(this.store).size(); ++index) {
                ((VideoController)AppState2.getListeners(this.store).elementAt(index)).waitForState();
            }

        }
    }
}
