/*
 * A worker thread that takes everything in the shared Connection queue as one batch, POSTs it to
 * the dispatcher URL, and passes each response section to its waiting request, matched by action
 * id, on a DownloadThread. Each exchange is guarded by a 30-second RefreshTask watchdog. The batch
 * array is also handed to that watchdog and to the DownloadThreads, and take and scheduleFetch
 * change its slots only inside synchronized(batch). When the exchange ends, unanswered requests
 * are either retried or answered with a local status.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * The dispatcher's worker: POSTs each batch after the client-info preamble, hands every answered
 * section to its request's handler and retries or fails the requests left without an answer.
 */
public final class Downloader extends Thread {
    private final Connection controller;
    private volatile boolean active = true;

    public Downloader(Connection controller) {
        this.controller = controller;
    }

    public static Connection getQueue(Downloader downloader) {
        return downloader.controller;
    }

    public static Connection getController(Downloader downloader) {
        return downloader.controller;
    }

    public static boolean isActive(Downloader downloader) {
        return downloader.active;
    }

    public static void setActive(Downloader downloader, boolean active) {
        downloader.active = active;
    }

    public void run() {
        do {
            Object[] batch;
            // Waits on queueLock until the queue has items, then copies and empties it in one
            // step, so requests queued after this go into the next batch.
            synchronized (controller.queueLock) {
                while (controller.queue.isEmpty()) {
                    try {
                        controller.queueLock.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
                batch = new Object[controller.queue.size()];
                controller.queue.copyInto(batch);
                controller.queue.removeAllElements();
            }
            RefreshTask watchdog = new RefreshTask(this, batch);
            controller.timer.schedule(watchdog, 30000);
            // 550 is given to requests a finished exchange left unanswered; 560 takes its place
            // when the exchange threw.
            int status = 550;
            try {
                exchange(batch);
            } catch (Exception e) {
                e.printStackTrace();
                status = 560;
            }
            // A watchdog that already ran has handed the batch to a new Downloader.
            if (watchdog.cancel()) {
                // The order matters: the retry pass first takes every request that still has
                // attempts left, so the status pass answers only the rest.
                scheduleFetch(this, batch);
                scheduleFetch(this, batch, status);
            } else {
                active = false;
            }
        } while (active);
    }

    private void exchange(Object[] batch) throws IOException {
        // The client-info preamble is built once and then reused for every later batch.
        if (controller.preamble == null) {
            controller.preamble = new ReportPayload(AppSettings.getAppVersion(), AppSettings.getPlatformId(),
                    AppSettings.getDistributionChannel(), AppSettings.getMidletVersion(), "minitube");
        }
        // Content-Length must match the bytes written below, so only requests still in pending are
        // counted, and the slots nulled here are skipped again when writing.
        int length = controller.preamble.encodedLength();
        for (int i = 0; i < batch.length; ++i) {
            if (!controller.pending.contains(batch[i])) {
                batch[i] = null; // completed since it was queued
            } else {
                length += ((RequestRecord) batch[i]).encodedLength();
            }
        }
        RecordStorage http = controller.open(VideoController.getDispatcherUrl(), true);
        try {
            http.setRequestProperty("Content-Type", "application/binary");
            http.setRequestProperty("Content-Length", Integer.toString(length));
            OutputStream out = http.openDataOutputStream();
            copy(controller.preamble.openEncodedStream(), out);
            for (int i = 0; i < batch.length; ++i) {
                if (batch[i] != null) {
                    copy(((RequestRecord) batch[i]).openEncodedStream(), out);
                }
            }
            out.close();
            int code = http.getResponseCode();
            if (code != HttpConnection.HTTP_OK) {
                throw new IOException("Server response " + code);
            }
            AppState reader = new AppState(http.openDataInputStream());
            try {
                // Reads sections until the stream ends, which shows up as an EOFException. Each
                // section's action id selects its request, and that request is handled on its own
                // DownloadThread.
                while (true) {
                    EncodedResource section = reader.readNextSection();
                    RequestRecord request = section == null ? null : take(batch, section.action);
                    if (request != null) {
                        new DownloadThread(this, request, section).start();
                    } else if (section != null) {
                        section.stream.close(); // nobody asked for it: skip it
                    }
                }
            } catch (EOFException end) {
            }
            reader.disposeStream();
        } finally {
            // The connection is closed whether the exchange succeeded, got a bad status code or
            // threw.
            http.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
    }

    /** Takes the batch's request with this id, so that it is answered once. */
    private static RequestRecord take(Object[] batch, int id) {
        // Locks the array itself, as scheduleFetch does, so each slot is claimed by only one side.
        synchronized (batch) {
            for (int i = 0; i < batch.length; ++i) {
                RequestRecord request = (RequestRecord) batch[i];
                if (request != null && request.action == id) {
                    batch[i] = null;
                    return request;
                }
            }
        }
        return null;
    }

    /** Sends the batch's unanswered requests again that have retries left. */
    public static void scheduleFetch(Downloader downloader, Object[] batch) {
        scheduleFetch(downloader, batch, 0);
    }

    /** With a status: answers the batch's unanswered requests with that local status. */
    public static void scheduleFetch(Downloader downloader, Object[] batch, int status) {
        synchronized (batch) {
            for (int i = 0; i < batch.length; ++i) {
                RequestRecord request = (RequestRecord) batch[i];
                // With status 0, only requests with retries left are taken, and each is
                // rescheduled after its own retry delay. Requests without retries stay in their
                // slots for a later call that passes a status.
                if (request != null && (status != 0 || request.hasRetriesLeft())) {
                    batch[i] = null;
                    if (status == 0) {
                        downloader.controller.schedule(request, request.nextRetryDelay(), true);
                        continue;
                    }
                    // The request is removed from pending first, so if it also sits in another
                    // queued batch, exchange drops it there instead of sending it again.
                    Connection.notifyComplete(downloader.controller, request);
                    try {
                        request.handler.handle(request, new ResponseBody(request.action, status));
                    } catch (Exception e) {
                        // A handler that fails is only printed, so the remaining requests in the
                        // batch are still answered.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
