/*
 * Builds, writes and parses tagged messages in the protobuf wire format. Values set by tag are
 * kept as Long, String or nested AnalyticsEvent. writeTo walks only the values that were set and
 * encodes each as a key varint, then a varint or a length-prefixed byte block. read fills the same
 * table from a stream, using the message type's table to tell a nested message from a string. The
 * getters fall back to the type's defaults when a tag was never set or read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A tagged message of a CharIndexedTable type, in the protobuf wire format: a key (tag << 3 | wire type),
 * then a varint for integers, or a length and the bytes for UTF-8 strings and nested messages.
 */
public class AnalyticsEvent {
    /**
     * The message type: its values table gives the defaults for get and, in read, marks which
     * length-delimited tags hold nested messages.
     */
    private final CharIndexedTable type;
    /**
     * Maps an Integer tag to a Long, a String or a nested AnalyticsEvent. writeTo encodes only
     * this table, so type defaults are never written.
     */
    private final Hashtable values = new Hashtable();

    public AnalyticsEvent(CharIndexedTable type) {
        this.type = type;
    }

    /**
     * The int is widened with its sign, so -1 becomes a negative long, which writeVarint encodes
     * in 10 bytes.
     */
    public void set(int tag, int value) {
        setLong(tag, value);
    }

    public void setLong(int tag, long value) {
        values.put(new Integer(tag), new Long(value));
    }

    public void setString(int tag, String value) {
        put(tag, value);
    }

    /** A null value leaves the tag unset. */
    public void put(int tag, String value) {
        if (value == null) {
            values.remove(new Integer(tag));
        } else {
            values.put(new Integer(tag), value);
        }
    }

    public void putNested(int tag, AnalyticsEvent value) {
        values.put(new Integer(tag), value);
    }

    private Object get(int tag) {
        Object value = values.get(new Integer(tag));
        // An unset tag falls back to the type's default, or to null when there is none.
        return value != null ? value : type.values.get(new Integer(tag));
    }

    public int read(int tag) {
        Object value = get(tag);
        // An unset tag with no default reads as 0, and a stored long keeps only its low 32 bits.
        return value != null ? (int) ((Long) value).longValue() : 0;
    }

    public String readString(int tag) {
        return (String) get(tag);
    }

    public void writeTo(OutputStream out) throws IOException {
        // Hashtable enumeration order is arbitrary, so fields are not written in tag order;
        // protobuf readers accept fields in any order.
        for (Enumeration e = values.keys(); e.hasMoreElements();) {
            Integer tag = (Integer) e.nextElement();
            Object value = values.get(tag);
            if (value instanceof Long) {
                // Wire type 0 leaves the low three key bits zero: tag 2 gives key 16, the single
                // byte 0x10.
                writeVarint(out, tag.intValue() << 3);
                writeVarint(out, ((Long) value).longValue());
                continue;
            }
            byte[] bytes;
            if (value instanceof String) {
                bytes = ((String) value).getBytes("UTF-8");
            } else {
                // The nested message is encoded into a buffer first because its byte length must
                // be written before its bytes.
                ByteArrayOutputStream nested = new ByteArrayOutputStream();
                ((AnalyticsEvent) value).writeTo(nested);
                bytes = nested.toByteArray();
            }
            // Wire type 2 for tag 20 gives key 162, written as 0xA2 0x01.
            writeVarint(out, tag.intValue() << 3 | 2);
            writeVarint(out, bytes.length);
            out.write(bytes);
        }
    }

    /** Reads the tags up to the end of the stream. */
    public void read(InputStream in) throws IOException {
        // A clean end of stream before a key gives -1 and ends the loop. A stream that ends inside
        // a field throws EOFException instead.
        for (long key; (key = readVarint(in, true)) >= 0;) {
            Integer tag = new Integer((int) (key >>> 3));
            // The low three key bits are the wire type; shifting them off with >>> 3 leaves the
            // tag.
            if ((key & 7) == 0) {
                values.put(tag, new Long(readVarint(in, false)));
            } else if ((key & 7) == 2) {
                byte[] bytes = new byte[(int) readVarint(in, false)];
                // readFully throws EOFException when fewer bytes remain than the length says.
                new DataInputStream(in).readFully(bytes);
                Object nested = type.values.get(tag);
                if (nested instanceof CharIndexedTable) {
                    AnalyticsEvent message = new AnalyticsEvent((CharIndexedTable) nested);
                    message.read(new ByteArrayInputStream(bytes));
                    values.put(tag, message);
                } else {
                    values.put(tag, new String(bytes, "UTF-8"));
                }
            } else {
                // Only varints (0) and length-delimited fields (2) are parsed; fixed 64-bit (1),
                // fixed 32-bit (5) and other wire types stop the read.
                throw new IOException("Unsupported wire type " + (key & 7));
            }
        }
    }

    /**
     * Reads a base-128 varint, low group first: each byte adds its low 7 bits at the next shift,
     * and a byte below 0x80 ends it. For example, 0xA2 0x01 gives 0x22 | 1 << 7 = 162.
     */
    private static long readVarint(InputStream in, boolean key) throws IOException {
        long value = 0;
        for (int shift = 0;; shift += 7) {
            int b = in.read();
            if (b < 0) {
                // Only a stream that ends before a key's first byte counts as a clean end; any
                // other end is an EOFException.
                if (key && shift == 0) {
                    return -1;
                }
                throw new EOFException();
            }
            value |= (long) (b & 0x7F) << shift;
            if (b < 0x80) {
                return value;
            }
        }
    }

    private static void writeVarint(OutputStream out, long value) throws IOException {
        // While more than 7 bits remain, each byte carries the low 7 bits with the 0x80
        // continuation bit set. The unsigned shift makes a negative value stop after 10 bytes.
        for (; (value & ~0x7FL) != 0; value >>>= 7) {
            out.write((int) value & 0x7F | 0x80);
        }
        // The last byte is below 0x80, so it has no continuation bit.
        out.write((int) value);
    }
}
