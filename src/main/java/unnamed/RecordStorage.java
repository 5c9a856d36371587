package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface RecordStorage
{

    public abstract String readRecord(int i) throws IOException;

    public abstract String readName(int i) throws IOException;

    public abstract DataOutputStream openOutput() throws IOException;

    public abstract void saveEntry(String s, String s1) throws IOException;

    public abstract int count()
        throws IOException;

    public abstract DataInputStream openInput()
        throws IOException;

    public abstract boolean isOpen() throws IOException;

    public abstract long getSize() throws IOException;

    public abstract String getStoreName() throws IOException;

    public abstract void flush()
        throws IOException;
}
