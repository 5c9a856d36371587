/*
 * Timer task that clears the owner Downloader's active flag under its controller lock, then starts
 * a new Downloader for the same controller. It then schedules two more fetches with the stored
 * args, the second with 580.
 */
package unnamed;

import java.util.TimerTask;

public final class RefreshTask extends TimerTask {
    private final Object[] args;
    private final Downloader owner;

    public RefreshTask(Downloader owner, Object[] args) {
        this.owner = owner;
        this.args = args;
    }

    public final void run() {
        synchronized (Downloader.getController(owner).lock) {
            if (Downloader.isActive(owner))
                Downloader.setActive(owner, false);
        }
        (new Downloader(Downloader.getController(owner))).start();
        Downloader.scheduleFetch(owner, this.args);
        Downloader.scheduleFetch(owner, this.args, 580);
    }
}
