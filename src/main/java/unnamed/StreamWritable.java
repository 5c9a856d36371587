/*
 * Describes a body that reports its content length and type and writes itself to an output stream,
 * returning an int.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public interface StreamWritable
{

    public abstract int getContentLength() throws IOException;

    public abstract String getContentType();

    public abstract int writeTo(OutputStream outputstream)
        throws IOException;
}
