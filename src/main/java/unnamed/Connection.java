package unnamed;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

/**
 * Opens HTTP connections, and is the g: request dispatcher: requests get an id, wait in the
 * LogUploader queue until a flush, and a Downloader POSTs each batch to the dispatcher URL.
 */
public final class Connection {
    private static Connection instance;
    public final Object lock = new Object();
    public final Object queueLock = new Object();
    public final Vector queue = new Vector();
    public boolean shutdown;
    final Timer timer = new Timer();
    final Vector pending = new Vector();
    ReportPayload preamble;
    private final ConnectionOptions options = new ConnectionOptions();
    private final LogUploader front;
    private int lastId;

    public Connection(boolean unused) {
        // The last constructed instance becomes the one getInstance and getDefault return.
        // HttpRequest.run relies on it existing.
        instance = this;
        front = new LogUploader(this, new BitmapFont(this));
        new QueueDrainThread(front).start();
        new Downloader(this).start();
    }

    public static Connection getInstance() {
        return instance;
    }

    public static Connection getDefault() {
        return instance;
    }

    public RecordStorage open(String url, boolean post) throws IOException {
        return new VideoFeed(url, post, 0, options);
    }

    /** Direct when the platform's connection to the host is end to end secure, else through the dispatcher. */
    public static RecordStorage openSecure(Connection factory, String url, boolean post) throws IOException {
        // The probe is opened without POST only to ask isSecure, then closed.
        RecordStorage probe = factory.open(url, false);
        boolean secure = probe.isSecure();
        probe.close();
        return secure ? factory.open(url, post) : new BitmapFont(url, post);
    }

    /** Queues a request; urgent ones go out at once, others with the next batch. */
    public void submit(RequestRecord request, boolean urgent) {
        synchronized (lock) {
            // Ids cycle 1..65535 and are never 0: after 65535 comes 65535 % 65535 + 1 = 1.
            request.setAction(lastId = lastId % 0xFFFF + 1);
            // Being in pending is what keeps a request alive. Downloader drops queued requests
            // that are no longer there.
            pending.addElement(request);
        }
        request.clearHeader();
        front.dispatch(request, urgent ? 1 : 0);
    }

    public void schedule(RequestRecord request, long delayMs, boolean urgent) {
        timer.schedule(new DelayedCallTask(front, request, urgent ? 1 : 0), delayMs);
    }

    public static void notifyComplete(Connection dispatcher, RequestRecord request) {
        // Removing the request marks it complete, so any batch still holding it skips it.
        dispatcher.pending.removeElement(request);
    }

    public void send(HttpRequest request) {
        new Thread(request).start();
    }

    public void cancel(HttpRequest request) {
        request.cancel();
    }
}
