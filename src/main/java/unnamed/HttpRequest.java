/*
 * Gathers headers and parts. On its own thread, run works out the exact body length, writes each
 * part framed by the boundary while reporting the bytes sent, and passes the response status or
 * the exception to the listener. cancel, called from another thread, sets a flag that stops those
 * callbacks and closes the streams and the connection.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * An HTTP request whose body is a multipart/related message of parts (AppState: content type in body,
 * Content-ID in username, the data in its source), sent on its own thread by Connection.send.
 * The listener hears the progress, the response status or the failure.
 */
public final class HttpRequest implements Runnable {
    private static final String BOUNDARY = "END_OF_PART";
    private final String url;
    private final Vector headers = new Vector();
    private final Vector parts = new Vector();
    private String method = "GET";
    private RecordStorage connection;
    private volatile boolean cancelled;
    public UploadTask listener;

    public HttpRequest(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.addElement(new String[] {name, value});
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void addPart(AppState part) {
        parts.addElement(part);
    }

    private byte[] head(int i) {
        AppState part = (AppState) parts.elementAt(i);
        // Each part begins with the boundary line, its Content-Type, an optional Content-ID line
        // and a blank line.
        return ("--" + BOUNDARY + "\r\nContent-Type: " + part.body
                + (part.username != null ? "\r\nContent-ID: " + part.username : "") + "\r\n\r\n").getBytes();
    }

    /** The length of the body. */
    public int getContentLength() throws IOException {
        // The closing line "--END_OF_PART--\r\n" is the boundary plus 6 bytes, 17 in all. Each
        // part adds its head, its data and the CRLF after it. The total must match what run
        // writes.
        int length = BOUNDARY.length() + 6;
        for (int i = 0; i < parts.size(); ++i) {
            length += head(i).length + ((AppState) parts.elementAt(i)).getSourceSize() + 2;
        }
        return length;
    }

    public void run() {
        OutputStream out = null;
        try {
            int length = getContentLength();
            connection = Connection.getDefault().open(url, "POST".equals(method));
            for (int i = 0; i < headers.size(); ++i) {
                String[] header = (String[]) headers.elementAt(i);
                boolean isContentType = header[0].equals("Content-Type");
                // The boundary parameter is added only to a header named exactly Content-Type.
                connection.setRequestProperty(header[0], isContentType ? header[1] + "; boundary=" + BOUNDARY : header[1]);
            }
            connection.setRequestProperty("Content-Length", Integer.toString(length));
            out = connection.openDataOutputStream();
            byte[] buffer = new byte[4096];
            long sent = 0;
            for (int i = 0; i < parts.size(); ++i) {
                AppState part = (AppState) parts.elementAt(i);
                byte[] head = head(i);
                out.write(head);
                sent += head.length;
                InputStream in = part.getStream();
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                    // Progress is the running total of head and data bytes; the trailing CRLFs are
                    // not counted.
                    listener.setProgress(sent += n);
                }
                part.closeSource();
                out.write("\r\n".getBytes());
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes());
            out.close();
            int status = connection.getResponseCode();
            // A cancelled request gets no callback, even when a status did come back.
            if (!cancelled) {
                listener.onResponse(new ResponseBody(0, status));
            }
        } catch (Exception e) {
            // On failure every part's source is closed, including parts that were never reached.
            for (int i = 0; i < parts.size(); ++i) {
                ((AppState) parts.elementAt(i)).closeSource();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
            if (!cancelled) {
                listener.onException(e);
            }
        }
        close();
    }

    private void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException ignored) {
        }
    }

    public void cancel() {
        // The flag is set before closing, so the failure this causes inside run is not reported to
        // the listener.
        cancelled = true;
        listener.closeStreams();
        close();
    }
}
