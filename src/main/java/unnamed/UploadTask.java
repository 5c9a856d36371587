/*
 * Uploads a multipart request to the server. run builds a POST request from the task headers and
 * the parts of the request content, measures its length, and hands it to the shared Connection
 * with this task as listener. The connection then reports back through onResponse or onException.
 * Every failure goes through setError and reportStatus, so failed, error and the metrics stay in
 * step.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

/** Uploads a multipart request to the server. */
public final class UploadTask extends HttpRequestTask {
    /** total content length of the upload */
    private int totalLength;
    private HttpRequest httpRequest;
    /** percent complete **/
    public int progress;
    private long startTime;

    public final void setProgress(long bytesSent) {
        if (bytesSent > 0) {
            state = 3;
        }
        // Percent of totalLength, computed in long so large byte counts don't overflow before
        // dividing: 250 of 1000 bytes gives 25. run must have set totalLength first.
        progress = (int) (bytesSent * 100 / totalLength);
    }

    public final void run() {
        // Runs outside the try, so an exception here leaves run without being reported.
        request.prepare();

        // Report anything uncaught instead of silently ending the thread.
        try {
            state = 1;

            httpRequest = new HttpRequest(request.getUrl());

            for (int i = 0; i < headers.length; ++i) {
                httpRequest.addHeader(headers[i][0], headers[i][1]);
            }
            httpRequest.setMethod("POST");

            httpRequest.addHeader("Content-Type", "multipart/related; type=application/atom+xml");
            // Makes the connection deliver the response or exception to onResponse or onException
            // below.
            httpRequest.listener = this;

            // Assumes the content is a MultipartUpload; any other type throws ClassCastException,
            // which the outer catch reports.
            MultipartUpload uploadRequest = (MultipartUpload) request.content;
            for (int i = 0; i < uploadRequest.getPartCount(); ++i) {
                httpRequest.addPart(uploadRequest.getPart(i).toPart());
            }

            progress = 0;
            // Elapsed times in every later metrics report are measured from here.
            startTime = System.currentTimeMillis();

            try {
                // Determine the total content length.
                totalLength = httpRequest.getContentLength();
            } catch (IOException ex) {
                totalLength = -1;
                setError(ex);
                reportStatus(8, ex);
                return;
            } catch (SecurityException ex) {
                // Unlike an IOException, a SecurityException marks the task failed but sends no
                // metrics or error report.
                totalLength = -1;
                setError(ex);
                return;
            }

            // Status 6 carries the total byte count before the request is sent.
            VideoController.reportMetrics(6, -1, totalLength, -1);

            Connection.getInstance().send(httpRequest);
        } catch (Exception ex) {
            VideoController.reportError(ex, "There was an uncaught exception thrown in the upload request thread");
        }
    }

    /** Marks the upload as cancelled. */
    public final void closeStreams() {
        IOException cancelEx = new IOException("cancelled");
        setError(cancelEx);
        reportStatus(7, cancelEx);
    }

    private void setError(Exception ex) {
        failed = true;
        // The exception text is also stored in authToken.
        authToken = ex.toString();
        error = ex;
    }

    public final void cancel() {
        // httpRequest is only set once run has started.
        Connection.getInstance().cancel(httpRequest);
    }

    private long getElapsedTime() {
        return System.currentTimeMillis() - startTime;
    }

    private void reportStatus(int status, Exception cause) {
        // Sends the current percent and elapsed milliseconds; only status 8 also sends an error
        // report, so a cancellation (7) produces metrics alone.
        VideoController.reportMetrics(status, -1, progress, (int) getElapsedTime());
        if (status == 8) {
            VideoController.reportError(cause, "An exception was thrown while uploading a file.");
        }
    }

    public final void onException(Exception exception) {
        setError(exception);
        reportStatus(8, exception);
    }

    public final boolean onResponse(ResponseBody body) {
        // The HTTP status arrives in the body's remainingLength field.
        responseCode = body.remainingLength;
        // Only 200 and 201 count as success; any other code becomes an IOException naming the
        // code.
        if (responseCode == HttpConnection.HTTP_OK || responseCode == HttpConnection.HTTP_CREATED) {
            progress = 100;
            state = 8;
            VideoController.reportMetrics(9, -1, totalLength, (int) getElapsedTime());
            return true;
        }
        Exception invalidResponseCode = new IOException("Server response " + responseCode);
        setError(invalidResponseCode);
        reportStatus(8, invalidResponseCode);
        // Returns true for failed responses too.
        return true;
    }

    public UploadTask(VideoFeed video, String[][] headers) {
        super(video, headers);
    }
}
