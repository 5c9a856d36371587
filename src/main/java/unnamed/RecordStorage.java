package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface RecordStorage
{

    public abstract String readRecord(int i);

    public abstract String readName(int i);

    public abstract DataOutputStream openOutput();

    public abstract void saveEntry(String s, String s1);

    public abstract int count()
        throws InsecureConnectionException, ConnectionClosedException;

    public abstract DataInputStream openInput()
        throws InsecureConnectionException;

    public abstract boolean isOpen();

    public abstract long getSize();

    public abstract String getStoreName();

    public abstract void flush()
        throws IOException;
}
