package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An HTTP request carried through the g: dispatcher as "g:http". Payload: UTF url, UTF method,
 * u8 header count, each header's UTF name and value, i32 body length, body. The owner handles the answer.
 */
public final class MultipartRequest extends RequestRecord {
    private final String url;
    private final Vector headers = new Vector();
    private byte[] body;
    public BitmapFont owner;
    public String method;
    public int mode;

    public MultipartRequest(String url, int version) {
        super("g:http", (short) version);
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.addElement(name);
        headers.addElement(value);
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /** Called on submit, once the headers and body are set: makes the payload. */
    public synchronized void clearHeader() {
        // The answer goes to owner.
        handler = owner;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(url);
            out.writeUTF(method);
            // headers holds name and value pairs, hence the halving. The count is a single byte,
            // so more than 255 pairs would wrap.
            out.writeByte(headers.size() / 2);
            // Names and values alternate, so writing them in order gives each name followed by its
            // value.
            for (int i = 0; i < headers.size(); ++i) {
                out.writeUTF((String) headers.elementAt(i));
            }
            // A missing body is sent as length 0 with no bytes after it.
            out.writeInt(body != null ? body.length : 0);
            if (body != null) {
                out.write(body);
            }
        } catch (IOException e) {
            // writeUTF throws UTFDataFormatException for a string over 65535 encoded bytes, and
            // that surfaces here as a RuntimeException.
            throw new RuntimeException(e.toString());
        }
        // The payload is in place before the superclass step runs.
        payload = bytes.toByteArray();
        super.clearHeader();
    }
}
