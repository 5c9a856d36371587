package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A part in a multipart upload. The body is either a text string or a binary source, and the part can write itself to a stream.
 */
public final class MimePart {

    /**
     * Number of bytes counted by the last writeTo call.
     */
    public volatile int bytesWritten;
   
    /**
     * The text body of the part, or null when the body comes from a source.
     */
    private String textBody;
   
    /**
     * The header names; each value is kept at the same index in headerValues.
     */
    private Vector headerNames = new Vector();

    private Vector headerValues = new Vector();

    /**
     * The binary body source, or null when the part has a text body.
     */
    private Source source;
   
    /**
     * Byte count from the last computeLength call: header lines, the blank line and the body.
     */
    public volatile int contentLength;

    /**
     * Set this part to a binary body read from a source.
     * @param source The source of the body data
     */
    public final void setStreamBody(Source source) {
        this.source = source;
        // Clearing the text body makes computeLength, writeTo and toString take the source path.
        this.textBody = null;
    }

    /**
     * Set this part to an Atom XML text body.
     * @param body The text for the part
     */
    public final void setTextBody(String body) {
        // Each call appends another Content-Type header; getContentType returns the first one
        // found.
        this.addHeader("Content-Type", "application/atom+xml");
        this.textBody = body;
        this.source = null;
    }

    private String headerLine(int index) {
        // Example: "Content-ID: video-part-id\r\n" is 27 bytes.
        return (String) this.headerNames.elementAt(index) + ": " + this.headerValues.elementAt(index) + "\r\n";
    }

    /**
     * Add a part header.
     * @param key The header line key, e.g. "Content-Type"
     * @param value The header line value, e.g. "text/plain"
     */
    public final void addHeader(String key, String value) {
        headerNames.addElement(key);
        headerValues.addElement(value);
    }
   
    public final void releaseBody() {
        if (source != null) {
            source.close();
        }
    }
   
    /**
     * Writes the bytes when a stream is given; always returns their count.
     */
    public static int writeBytes(OutputStream out, byte[] buffer) throws IOException {
        // A null stream only counts, so the same calls can size output without writing it.
        if (out != null) {
            out.write(buffer);
        }
       
        return buffer.length;
    }
   
    private static int writeBytesCount(OutputStream out, byte[] buffer, int count) throws IOException {
        if (out != null) {
            out.write(buffer, 0, count);
        }
       
        return count;
    }

    public final int computeLength() throws IOException {
        contentLength = 0;
       
        for (int i = 0; i < headerNames.size(); ++i) {
            // computeLength must match writeTo byte for byte, so both encode with the same
            // getBytes calls.
            contentLength += headerLine(i).getBytes().length;
        }
       
        contentLength += "\r\n".getBytes().length;
       
        if (textBody != null) {
            contentLength += textBody.getBytes().length;
        }
        else {
            // With no text body, the source must be set.
            contentLength += source.getLength();
        }
       
        return contentLength;
    }

    /**
     * Get the value of the part's Content-Type header
     * @return Text like "text/plain" or "text/html"
     */
    public final String getContentType() {
        // The first Content-Type header wins; a part without one fails the assertion below.
        Assert.check(this.headerNames.size() > 0);
        Assert.check(this.headerNames.size() == this.headerValues.size());

        for (int i = 0; i < this.headerNames.size(); i++) {
            if (((String) this.headerNames.elementAt(i)).equals("Content-Type")) {
                return (String) this.headerValues.elementAt(i);
            }
        }
        Assert.fail("mime body part missing content type");
        return null;
    }

    /**
     * @return The part as an AppState instance.
     */
    public final AppState toPart() {
        AppState part;
        if (source == null) {
            part = new AppState(getContentType(), textBody.getBytes());
        } else {
            part = new AppState(getContentType(), source);
        }
       
        String contentId;
        int headerIndex = 0;
       
        // look up the Content-ID header, if any
        for (;;) {
            if (headerIndex >= headerNames.size()) {
                contentId = null;
                break;
            }
            else if (((String) headerNames.elementAt(headerIndex)).equals("Content-ID") == true){
                contentId = (String) headerValues.elementAt(headerIndex);
                break;
            }
           
            ++headerIndex;
        }
       
        if (contentId != null) {
            // A Content-ID, when present, is stored in username.
            part.username = contentId;
        }
        return part;
    }

    /**
     * Describe the part: its headers, a blank line, then the text body or the length of the binary body.
     * @return A string with the headers and the body or its length.
     */
    public final String toString() {
        StringBuffer bodyBuffer = new StringBuffer();

        for (int i = 0; i < headerNames.size(); i++) {
            bodyBuffer.append(headerLine(i));
        }

        bodyBuffer.append("\r\n");

        if (textBody != null)
        {
            bodyBuffer.append(textBody);
        }
        else {
            try {
                // keeps the IOException handler valid for the compiler
                if (false) {
                    throw (IOException) null;
                }
                bodyBuffer.append(source.getLength() + " bytes from input stream");
            } catch (IOException ioException) {
                VideoController.reportError(ioException, "Cannot retrieve MIME data length from the video file input stream.");
            }
        }

        return bodyBuffer.toString();
    }

    public final int writeTo(OutputStream out) throws IOException {
        bytesWritten = 0;

        for (int i = 0; i < headerNames.size(); ++i) {
            bytesWritten += writeBytes(out, headerLine(i).getBytes());
        }

        this.bytesWritten += writeBytes(out, "\r\n".getBytes());
       
        if (textBody == null) {
            // The source's reported length, not the end of the stream, decides how many bytes are
            // copied.
            int remaining = source.getLength();

            byte[] buffer = new byte[16384];
            InputStream input = source.openStream();
           
            // copy whole buffers first, then the remainder
            while (remaining >= 16384) {
                int n = input.read(buffer, 0, 16384);
                bytesWritten += writeBytesCount(out, buffer, n);
                // Yields between buffers so other threads can run during a long copy.
                Thread.yield();
                remaining -= n;
               
                if (0 != 0) {
                    throw new IOException("Tranfer cancelled.");
                }
            }
           
            while (remaining > 0) {
                int n = input.read(buffer, 0, remaining);
                bytesWritten += writeBytesCount(out, buffer, n);
                remaining -= n;
            }
           
            if (out != null) {
                // Only the binary path flushes; a text body is left buffered in the stream.
                out.flush();
            }
        }
        else {
            bytesWritten += writeBytes(out, textBody.getBytes());
        }
       
        return bytesWritten;
    }
   
}
