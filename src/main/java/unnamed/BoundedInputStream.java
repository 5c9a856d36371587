/*
 * Serves named resources either directly from the classpath or as slices of a larger packed file,
 * using a resource table string that maps each name to a byte range. Both lookup methods first
 * normalise the name into an absolute path and then scan the table for it. A matching entry's
 * ordinal picks between a plain resource and a slice. A slice is opened as a BoundedInputStream,
 * which skips to its start offset once and then returns at most its limit of bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class BoundedInputStream extends InputStream
{
    /**
     * Bytes handed out so far; compared with limit to report end of stream.
     */
    private int position;
    /**
     * Byte count of the slice, counted from the skipped offset rather than from the start of the
     * source.
     */
    private int limit;
    private InputStream source;

    /**
     * Reports what is left in the slice, not what the source itself can deliver.
     */
    public int available()
    {
        return limit - position;
    }

    public void close() throws IOException
    {
        source.close();
    }

    public int read() throws IOException
    {
        if (position < limit)
        {
            // Counted before the source read, so a source that ends early still uses up the slice.
            ++ position;
            return source.read();
        }
        else
            return -1;
    }

    public BoundedInputStream(InputStream aSource, int offset, int aLimit) throws IOException
    {
        limit = aLimit;
        source = aSource;
        // skip may skip fewer bytes than asked, so it repeats until the whole offset is consumed.
        while (offset > 0)
            offset -= aSource.skip(offset);
    }

    public static Image loadImage(String resourceName) throws IOException
    {
        try
        {
            if (resourceName.length() != 0)
            {
                // Relative names are rooted at '/', whereas openResource prefixes the caller's
                // package.
                if (resourceName.charAt(0) != '/')
                    resourceName = ("/" + resourceName);
                resourceName = resourceName.replace('\\', '/');

                int index;
                while ((index = resourceName.indexOf("/./")) != -1)
                    resourceName = (resourceName.substring(0, index) + resourceName.substring(index + 2));
                while ((index = resourceName.indexOf("/../")) != -1)
                {
                    // A leading "/../" would climb above the root.
                    if (index == 0)
                        throw new IOException();
                    String parentPath = resourceName.substring(0, index);
                    // Drops the last segment before "/..": "/a/b/../c" gives parent "/a/b", cut at
                    // 2 to "/a", plus "/c" = "/a/c".
                    resourceName = (parentPath.substring(0, parentPath.lastIndexOf('/')) + resourceName.substring(index + 3));
                }
            }

            // Find the name in the resource table, where entries are delimited by '\0'
            int offset = 0;
            int nameLen = resourceName.length();
            for (;;)
            {
                offset = "".indexOf(resourceName, offset + 1);
                if (offset == -1)
                    return Image.createImage(resourceName);
                // The match must begin just after a '\0', so it cannot be the tail of a longer
                // name.
                if ("".charAt(offset - 1) != 0)
                    continue;
                offset += nameLen;
                if ("".charAt(offset + 1) != 0)
                    continue;

                // One ordinal char follows the name: 1 means a plain resource, higher values index
                // the slice entries.
                char ordinal = "".charAt(offset);
                if (ordinal == 1)
                    return Image.createImage(resourceName);
                else
                {
                    // Entries are three chars wide (skip, length, file-name index), so ordinal 2
                    // is at 0 and ordinal 3 is at 3.
                    int tableOffset = (ordinal - 2) * 3;
                    // For example, an index char of 2 and a char at position 0 of 10 give a name
                    // start of 21.
                    int fileNameStart = 1 + "".charAt(tableOffset + 2) * "".charAt(0);
                    String fileName = "".substring(fileNameStart, "".indexOf(0, fileNameStart));
                    // The pack file is opened through the String class's resource lookup.
                    DataInputStream dataIn = new DataInputStream(resourceName.getClass().getResourceAsStream(fileName));
                    dataIn.skipBytes("".charAt(tableOffset));
                    char dataLen = "".charAt(tableOffset + 1);
                    byte[] data = new byte[dataLen];
                    dataIn.readFully(data);
                    dataIn.close();
                    return Image.createImage(data, 0, dataLen);
                }
            }
        }
        catch (Throwable thrown)
        {
            // The original throwable is passed on unchanged, checked or not.
            throw rethrow(thrown);
        }
    }

    public static InputStream openResource(Class context, String resourceName)
    {
        // Throws NullPointerException at once if context is null.
        context.getClass();
        if (resourceName.length() != 0)
        {
            if (resourceName.charAt(0) != '/')
            {
                String path = context.getName();
                // For context "com.x.Foo" and "img.png", this builds "/com/x/img.png".
                resourceName = ("/" + path.substring(0, path.lastIndexOf('.') + 1).replace('.', '/') + resourceName);
            }
            resourceName = resourceName.replace('\\', '/');

            int index;
            while ((index = resourceName.indexOf("/./")) != -1)
                resourceName = (resourceName.substring(0, index) + resourceName.substring(index + 2));
            while ((index = resourceName.indexOf("/../")) != -1)
            {
                if (index == 0)
                    return null;
                String parentPath = resourceName.substring(0, index);
                resourceName = (parentPath.substring(0, parentPath.lastIndexOf('/')) + resourceName.substring(index + 3));
            }
        }

        // Find the name in the resource table, where entries are delimited by '\0'
        int offset = 0;
        int nameLen = resourceName.length();
        for (;;)
        {
            offset = "".indexOf(resourceName, offset + 1);
            if (offset == -1)
                break;
            if ("".charAt(offset - 1) != 0)
                continue;
            offset += nameLen;
            if ("".charAt(offset + 1) != 0)
                continue;

            char ordinal = "".charAt(offset);
            if (ordinal == 1)
                return context.getResourceAsStream(resourceName);
            else
            {
                int tableOffset = (ordinal - 2) * 3;
                int fileNameStart = 1 + "".charAt(tableOffset + 2) * "".charAt(0);
                String fileName = "".substring(fileNameStart, "".indexOf(0, fileNameStart));
                try
                {
                    return new BoundedInputStream(context.getResourceAsStream(fileName), "".charAt(tableOffset), "".charAt(tableOffset + 1));
                }
                catch (IOException ex)
                {
                    // If skipping to the slice fails, it falls back to opening the name directly.
                    break;
                }
            }
        }
        return context.getResourceAsStream(resourceName);
    }

    /**
     * The unchecked cast to T lets a checked throwable escape without being declared. The return
     * type only lets callers write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
