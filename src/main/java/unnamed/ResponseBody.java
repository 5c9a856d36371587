package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResponseBody extends BackgroundTask {

    public InputStream body;
    public String[] names;
    public String[] values;

    /**
     * Built from a resource, this counts the bytes left after the headers; the two-int constructor
     * sets it directly.
     */
    public int remainingLength;

    private int headerCount;

    public ResponseBody() {
    }

    public ResponseBody(int code, int length) {
        this();
       
        setKind(33024);
        setAction(code);
       
        remainingLength = length;
    }

    /**
     * Get a stream for reading the response body
     * @return The body stream; this base class has none
     * @throws IOException Stream access
     */
    public InputStream openBody() throws IOException {
        return null;
    }

    public int getBodyLength() {
        return 0;
    }

    /**
     * Read the header count and the header name/value pairs from the resource,
     * counting the bytes read off the remaining length.
     * @param resource The resource from which the header count and key/value pairs will be read
     * @throws IOException Stream access
     */
    public ResponseBody(EncodedResource resource) throws IOException {

        this();
       
        remainingLength = resource.length;
        // After the constructor, body is positioned at the first byte past the headers.
        body = resource.openBody();
       
        DataInputStream dataInputStream = new DataInputStream(body);

        // The count is one unsigned byte, 0 to 255, and takes one byte off the remaining length.
        headerCount = dataInputStream.readByte() & 0xFF;
        remainingLength--;

        // With a zero count, names and values stay null.
        if (headerCount > 0) {
            names = new String[headerCount];
            values = new String[headerCount];
           
            int index = 0;
            while( true ) {
                if( index >= headerCount ) break;

                // Each string costs two bytes plus its encoded length; for example, "ETag" takes 6
                // bytes.
                String headerName = dataInputStream.readUTF();
                names[index] = headerName;
               
                // readUTF consumes a two-byte length prefix
                remainingLength -= (2 + UrlEncoder.toUtf8(headerName).length);

                String headerValue = dataInputStream.readUTF();
                values[index] = headerValue;
               
                remainingLength -= (2 + UrlEncoder.toUtf8(headerValue).length);
               
                index++;
            }

        }

    }
}
