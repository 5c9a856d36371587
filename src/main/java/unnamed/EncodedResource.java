package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** ResponseBody whose data may be compressed. */
public final class EncodedResource extends ResponseBody {

    public CappedInputStream stream;
    public String encoding;
    public int length;

    public final int getBodyLength() {
        return length;
    }

    public final void release() throws IOException {
        stream.fillBuffer();
    }

    /** Wraps the stream without reading a header. */
    public EncodedResource(CappedInputStream stream, boolean intermingled) {
        this.stream = stream;
    }

    /** Reads the header fields from the stream. */
    public EncodedResource(CappedInputStream inputStream) throws IOException {
        this(inputStream, false);
        setKind(33024);

        // Header layout in read order: action, remainingLength, UTF encoding list, then body
        // length. The body follows on the same stream.
        DataInputStream din = new DataInputStream(inputStream);
        try {
            setAction(din.readUnsignedShort());
            this.remainingLength = din.readUnsignedShort();
            this.encoding = din.readUTF();
            this.length = din.readInt();
        } catch (IOException e) {
            throw e;
        }

    }

    /** Returns the decoded stream, applying the comma-separated encodings
    ("g" gzip, "n" none) from last to first.
    @throws IllegalArgumentException If an encoding is not supported. */
    public final InputStream openBody() throws IOException {
        InputStream decoded = stream;
        String encodings = encoding;
        // A null list returns the raw stream. An empty string skips the loop and does the same.
        if (encodings != null) {
            // Walks the list from the end, so the last-named encoding wraps the raw stream first
            // and is decoded first.
            for (int len = encodings.length(); len > 0;) {
                // Example with "g,n": len 3 gives comma 1 and token "n"; len 1 gives comma -1 and
                // token "g"; len -1 stops.
                int commaPos = encodings.lastIndexOf(',', len - 1);
                String nextEncoding = encodings.substring(commaPos + 1, len);
                if (nextEncoding.equals("g")) {
                    decoded = new GzipInputStream(decoded);
                } else if (nextEncoding.equals("n")) {
                    // no encoding
                } else {
                    // An empty token, such as the middle of "g,,n", also lands here.
                    throw new IllegalArgumentException("unrecognised encoding: " + nextEncoding);
                }
                len = commaPos; // -1 ends the loop.
            }
            return decoded;
        }

        return decoded;
    }
}
