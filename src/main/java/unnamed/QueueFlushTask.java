/*
 * Timer task that passes its LogUploader to LogUploader.upload when run.
 */
package unnamed;

import java.util.TimerTask;

public final class QueueFlushTask extends TimerTask {

    private final LogUploader target;

    public QueueFlushTask(LogUploader target) {
        this.target = target;
    }

    public final void run() {
        LogUploader.upload(target);
    }
}
