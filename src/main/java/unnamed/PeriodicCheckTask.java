package unnamed;

import java.util.TimerTask;

/** Periodically sends command 17 to the owner. */

public final class PeriodicCheckTask extends TimerTask {

    private final VideoController owner;


    /**
     * run executes on the Timer's background thread, not on the thread that scheduled it.
     */
    public PeriodicCheckTask(VideoController owner) {
        this.owner = owner;
    }

    public final void run() {
        if (!AppSettings.isDebugMode()) {   // Skipped in debug mode.
            owner.handleCommand(17);
        }
    }
}
