/*
 * Plays several roles depending on the constructor. With a byte array or form text it is a request
 * body, written or streamed as URL-encoded form data. With a size it is a blocking ring buffer.
 * With a feed, headers and a secure flag it is a Runnable that performs the HTTP request, steps
 * state through numbered phases, collects the response headers and passes the body to the feed's
 * callback. As a Callback itself, accept pulls an auth token and a user name out of a plain-text
 * response.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public class HttpRequestTask
    implements Callback, Source, StreamWritable, Runnable
{
    /**
     * Filled by accept from the user line of a response; null when that line is absent.
     */
    public String username;
    /**
     * Request phase: 1 opening, 2 request headers, 3 body, 4 status, 5 response headers, 6 reading
     * the body, 8 done.
     */
    public int state;
    /**
     * Holds the token parsed by accept, but run overwrites it with the error text when the request
     * fails.
     */
    public String authToken;
    public boolean secure;
    public VideoFeed request;
    private RecordStorage connection;
    /**
     * Request-body bytes, or ring storage one slot larger than the requested size.
     */
    private byte[] buffer;
    public boolean done;
    public Vector responseHeaderNames;
    public Vector responseHeaderValues;
    public String[][] headers;
    public int responseCode;
    private Object lock;
    private OutputStream outputStream;
    private InputStream inputStream;
    public boolean failed;
    public Throwable error;
    /**
     * Suppresses error reporting when cancel tears the request down.
     */
    private boolean cancelled;

    public void close()
    {
    }

    public void cancel()
    {
        // Closing the streams from another thread can make run's blocking I/O fail. The flag keeps
        // that failure from being reported, though failed and error are still set.
        cancelled = true;
        closeStreams();
    }

    // In ring buffer mode, state and responseCode serve as the write and read positions.
    public void write(byte data[], int len)
    {
        synchronized (lock)
        {
            int pos;
            for (pos = 0; pos < len; pos++)
            {
                // Writing after markClosed trips this assertion.
                Assert.check("Writing to closed buffer", !done);

                // One slot always stays empty so that equal indexes mean empty. With bufferSize 4
                // the array has 5 slots; after 4 unread bytes the next index equals the read
                // index, so the writer waits.
                int nextState = (state + 1) % buffer.length;
                while (nextState == responseCode)
                {
                    try
                    {
                        // Waking waiters before sleeping lets a reader waiting on an empty buffer
                        // take bytes and free space.
                        lock.notifyAll();
                        lock.wait();
                    }
                    catch (InterruptedException ignored) { }
                }

                buffer[state] = data[pos];
                state = nextState;
            }

            lock.notifyAll();
        }
    }

    public int read()
    {
        synchronized (lock)
        {
            // On an empty buffer this returns -1 only after markClosed and otherwise waits for a
            // writer, so bytes written before closing are still delivered.
            while (state == responseCode)
            {
                if (done)
                {
                    return -1;
                }
                try
                {
                    lock.wait();
                }
                catch (InterruptedException ignored) { }
            }

            // Masking gives 0 to 255, which keeps -1 free to mean end of stream.
            int b = buffer[responseCode] & 0xff;
            responseCode = (responseCode + 1) % buffer.length;
            // Wakes a writer waiting for a free slot.
            lock.notifyAll();
            return b;
        }
    }

    public void markClosed()
    {
        synchronized (lock)
        {
            done = true;
            lock.notifyAll();
        }
    }

    public void run()
    {
        // Needs the three-argument constructor, because request must be set and the header vectors
        // created.
        request.advanceMatchMode();
        String url = request.buildUrl();
        StreamWritable requestBody = request.requestBody;
        Callback callback = getListener();
        String prefix = secure ? "https://" : "http://";

        try
        {
            state = 1;
            long timeStart = System.currentTimeMillis();

            // A URL without a scheme gets the one matching secure; a URL already starting with
            // "http" is used as given.
            if (!url.startsWith("http"))
            {
                url = prefix + url;
            }

            if (secure)
            {
                // Secure connections go through the app's task queue. In both calls the boolean
                // says whether a body will be written.
                connection = Connection.openSecure(AppState.getTaskQueue(AppState.getInstance()), url, requestBody != null);
            }

            else
            {
                connection = Connection.getDefault().open(url, requestBody != null);
            }


            state = 2;
            if (requestBody != null)
            {
                connection.setRequestProperty("Content-Type", requestBody.getContentType());

                connection.setRequestProperty("Content-Length", Integer.toString(requestBody.getContentLength()));
            }

            if (headers != null)
            {
                for (int header_idx = 0; header_idx < headers.length; header_idx++)
                {
                    String headerName = headers[header_idx][0];
                    String headerValue = headers[header_idx][1];
                    connection.setRequestProperty(headerName, headerValue);
                }
            }

            state = 3;
            if (requestBody != null)
            {
                outputStream = connection.openDataOutputStream();
                requestBody.writeTo(outputStream);
            }

            state = 4;
            boolean errorResponse = false;

            responseCode = connection.getResponseCode();
            // Any status other than 200 or 201 fails at once unless the feed has an error
            // callback; that callback then receives the body, and the task still fails below.
            if (responseCode != HttpConnection.HTTP_OK && responseCode != HttpConnection.HTTP_CREATED)
            {
                if (request.errorCallback == null)
                {
                    throw new IOException(new StringBuffer().append("Server response ").append(responseCode).toString());
                }
                errorResponse = true;
            }

            state = 5;
            int header_idx = 0;
            // Header indexes are walked from 0 until the key is null; names and values stay paired
            // by position in the two vectors.
            do
            {
                String headerName = connection.getHeaderFieldKey(header_idx);
                if (headerName == null)
                {
                    break;
                }

                responseHeaderNames.addElement(headerName);
                responseHeaderValues.addElement(connection.getHeaderField(header_idx));

                if (headerName.toLowerCase().equals("content-length"))
                {
                    try
                    {
                        Integer.parseInt(connection.getHeaderField(header_idx));
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                }

                header_idx++;
            }
            while (true);

            state = 6;
            inputStream = connection.openDataInputStream();

            String key = request.category;
            if (errorResponse)
            {
                // For a failure status, the error callback replaces the normal listener.
                callback = request.errorCallback;
            }

            if (callback != null)
            {
                // The callback gets the body stream and both header vectors as extras; if it
                // returns false, the response becomes a failure.
                AppState response = new AppState(inputStream);
                response.extras = new Object[] {responseHeaderNames, responseHeaderValues};

                if (!callback.accept(key, response))
                {
                    if (errorResponse)
                    {
                        throw new IOException(new StringBuffer().append("Server response ").append(responseCode).toString());
                    }
                    else
                    {
                        throw new IOException("Problem handling server response");
                    }
                }
            }
            else
            {
                Assert.discard(inputStream);
            }

            // An error response always fails the task, even after the error callback has accepted
            // it.
            if (errorResponse)
            {
                throw new IOException(new StringBuffer().append("Server response ").append(responseCode).toString());
            }

            state = 8;
            // Request type 7 is left out of timing reports; other types report the milliseconds
            // since just before the connection was opened.
            switch (request.requestType)
            {
                case 7:
                    break;

                default:
                    VideoController.reportMetrics(5, VideoController.mapCommandId(request.requestType), -1, (int) (System.currentTimeMillis() - timeStart));
                    break;
            }
        }
        catch (Exception e)
        {
            if (!cancelled)
            {
                VideoController.reportError(e, "There was an error with the HTTP request.");
            }

            failed = true;
            error = e;

            // authToken doubles as the error message, with ". " and the callback's key appended
            // when that key is present.
            this.authToken = e.toString();
            if (callback != null && callback.getKey() != null)
            {
                authToken = authToken + ". " + callback.getKey();
            }
        }

        // Runs after success and after any caught exception, so the connection is released either
        // way.
        closeStreams();
    }

    public boolean accept(String key, AppState response)
    {
        // A response without a body is rejected, and run turns that into a failure.
        if (!response.hasBody())
        {
            return false;
        }

        byte data[] = response.getCachedBytes();
        // An empty body is accepted and clears both values.
        if (data == null || data.length == 0)
        {
            authToken = null;
            username = null;
            return true;
        }

        String stringData = new String(data);
        String AUTH_TOKEN_NAME = "Auth=";
        int authIdx = stringData.indexOf(AUTH_TOKEN_NAME);
        if (authIdx >= 0)
        {
            int beginToken = authIdx + AUTH_TOKEN_NAME.length();
            // A value ends at the next newline or at the end of the text: "SID=x\nAuth=abc\n"
            // yields "abc".
            int endToken = stringData.indexOf('\n', beginToken);
            if (endToken < 0)
            {
                endToken = stringData.length();
            }
            authToken = stringData.substring(beginToken, endToken);
        }
        else
        {
            authToken = null;
        }

        String USERNAME_TOKEN_NAME = "YouTubeUser=";
        int usernameIdx = stringData.indexOf(USERNAME_TOKEN_NAME);
        if (usernameIdx >= 0)
        {
            int beginUsername = usernameIdx + USERNAME_TOKEN_NAME.length();
            int endUsername = stringData.indexOf('\n', beginUsername);
            if (endUsername < 0)
            {
                endUsername = stringData.length();
            }
            this.username = stringData.substring(beginUsername, endUsername);
        }
        else
        {
            this.username = null;
        }

        return true;
    }

    /**
     * Each close is attempted even if an earlier one throws, and each reference is nulled, so a
     * second call from cancel or run does nothing.
     */
    private void closeStreams()
    {
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }

            inputStream = null;
        }

        if (outputStream != null)
        {
            try
            {
                outputStream.close();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }

            outputStream = null;
        }

        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }

            connection = null;
        }
    }

    public final int getDisplayState()
    {
        Callback callback = getListener();
        // While the body is being read, a listener whose getTimeout returns 2 sees phase 7 instead
        // of 6.
        if (state == 6 && callback != null && callback.getTimeout() == 2)
        {
            return 7;
        }
        return state;
    }

    public String getKey()
    {
        return null;
    }

    public int getTimeout()
    {
        return -1;
    }

    public HttpRequestTask(int bufferSize)
    {
        lock = new Object();

        // The extra slot is the empty one that tells full from empty; a size of zero or less is
        // rejected.
        if (bufferSize > 0)
        {
            this.buffer = new byte[bufferSize + 1];
        }

        else
        {
            throw new IllegalArgumentException(new StringBuffer().append("bufferSize ").append(bufferSize).toString());
        }
    }

    public HttpRequestTask(VideoFeed request, String formData)
    {
        // Body bytes come from the text in the platform default encoding.
        buffer = formData.getBytes();
    }

    public HttpRequestTask(VideoFeed feed, String headers[][])
    {
        request = feed;
        this.headers = headers;
    }

    public HttpRequestTask(byte data[])
    {
        Assert.checkNotNull("data must not be null", data);
        this.buffer = data;
    }

    public HttpRequestTask()
    {
    }

    public int getLength()
    {
        return buffer.length;
    }

    public int getContentLength()
    {
        return buffer.length;
    }

    public int writeTo(OutputStream out) throws IOException
    {
        out.write(buffer);
        return buffer.length;
    }

    public InputStream openStream()
    {
        return new ByteArrayInputStream(buffer);
    }

    public final Callback getListener()
    {
        return request.callback;
    }

    public String getContentType()
    {
        return "application/x-www-form-urlencoded";
    }

    public final boolean isSecurityFailure()
    {
        return (error instanceof SecurityException) || responseCode == -2;
    }

    public HttpRequestTask(VideoFeed feed, String headers[][], boolean secure)
    {
        this(feed, headers);

        // The header vectors are created only here, and run adds every response header to them.
        responseHeaderNames = new Vector();
        responseHeaderValues = new Vector();
        this.secure = secure;
        done = false;
        cancelled = false;
    }
}
