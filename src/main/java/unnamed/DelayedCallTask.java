/*
 * A timer task that, when it fires, passes the stored request and urgency value to the target's
 * dispatch method.
 */
package unnamed;

import java.util.TimerTask;

public final class DelayedCallTask extends TimerTask {
    private final Object request;

    private final LogUploader target;
    private final int urgent;

    public final void run() {
        target.dispatch(request, urgent);
    }

    public DelayedCallTask(LogUploader target, Object request, int urgent) {
        this.target = target;
        this.request = request;
        this.urgent = urgent;
    }
}
