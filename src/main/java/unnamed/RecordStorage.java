/*
 * Declares a connection-like contract. A caller sets request properties and writes through a data
 * output stream, then reads the response code, header keys and values by index, the content length
 * and type, and the body through a data input stream. It also reports whether the connection is
 * secure. Every member may throw IOException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface RecordStorage
{

    public abstract String getHeaderField(int index) throws IOException;

    public abstract String getHeaderFieldKey(int index) throws IOException;

    public abstract DataOutputStream openDataOutputStream() throws IOException;

    public abstract void setRequestProperty(String name, String value) throws IOException;

    public abstract int getResponseCode()
        throws IOException;

    public abstract DataInputStream openDataInputStream()
        throws IOException;

    public abstract boolean isSecure() throws IOException;

    public abstract long getLength() throws IOException;

    public abstract String getType() throws IOException;

    public abstract void close()
        throws IOException;
}
