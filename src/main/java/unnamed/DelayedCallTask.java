package unnamed;

import java.util.TimerTask;

public final class DelayedCallTask extends TimerTask {
    private final Object argument;

    private final LogUploader target;
    private final int code;

    public final void run() {
        target.dispatch(argument, code);
    }

    public DelayedCallTask(LogUploader target, Object argument, int code) {
        this.target = target;
        this.argument = argument;
        this.code = code;
    }
}
