package unnamed;

import java.util.TimerTask;

public final class UploadTask2 extends TimerTask {

    private final LogUploader target;

    public UploadTask2(LogUploader target2) {
        target = target2;
    }

    public final void run() {
        LogUploader.upload(target);
    }
}
