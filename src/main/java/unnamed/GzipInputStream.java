/*
 * Reads the header of a gzip member, then inflates all of its DEFLATE blocks into one growing
 * buffer on the first read or available call; later calls read from a ByteArrayInputStream over
 * that buffer. Bits are taken least significant first from a shared bit buffer. Huffman tables are
 * built in canonical form, and each back-reference copies bytes from the output already written.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** A gzip stream (RFC 1952) whose DEFLATE data (RFC 1951) is inflated on the first read. */
public final class GzipInputStream extends InputStream {
    /**
     * The order in which a dynamic block sends the lengths of the 19 code-length codes.
     */
    private static final int[] ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
    private final DataInputStream in;
    private ByteArrayInputStream inflated;
    private byte[] buf = new byte[4096];
    private int len;
    private int bits;
    private int bitCount;

    public GzipInputStream(InputStream in) {
        this.in = new DataInputStream(in);
    }

    public int read() throws IOException {
        return inflated().read();
    }

    public int available() throws IOException {
        return inflated().available();
    }

    public void close() throws IOException {
        in.close();
    }

    private ByteArrayInputStream inflated() throws IOException {
        if (inflated == null) {
            if (in.readUnsignedShort() != 0x1F8B || in.readUnsignedByte() != 8) {
                throw new IOException("Not gzip data");
            }
            int flags = in.readUnsignedByte();
            // Skips the modification time, the extra flags and the OS byte.
            in.skipBytes(6);
            if ((flags & 4) != 0) {
                // When the extra-field flag is set, a little-endian two-byte length gives the
                // number of bytes to skip.
                in.skipBytes(in.readUnsignedByte() | in.readUnsignedByte() << 8);
            }
            // Flag bits 8 and 16 (file name and comment) each add one zero-terminated string; the
            // loop runs once for each set bit.
            for (int zeroEnded = flags & 24; zeroEnded != 0; zeroEnded &= zeroEnded - 1) {
                while (in.readUnsignedByte() != 0) {
                }
            }
            // flags & 2 is 2 exactly when a two-byte header CRC is present, and 0 otherwise.
            in.skipBytes(flags & 2);
            for (int last = 0; last == 0;) {
                last = bits(1);
                int type = bits(2);
                int[] lengths = new int[320];
                if (type == 0) {
                    // A stored block starts on a byte boundary, so any leftover bits are dropped;
                    // the two bytes after the length are its complement and are skipped.
                    bits = bitCount = 0;
                    int n = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                    in.skipBytes(2);
                    while (n-- > 0) {
                        put(in.readUnsignedByte());
                    }
                } else if (type == 1) {
                    for (int i = 0; i < 320; ++i) {
                        // Fixed codes: literals 0-143 take 8 bits, 144-255 take 9, 256-279 take 7
                        // and 280-287 take 8, and the 30 distance codes stored from 288 on all
                        // take 5.
                        lengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : i < 288 ? 8 : 5;
                    }
                    codes(table(lengths, 0, 288), table(lengths, 288, 30));
                } else if (type == 2) {
                    int nlen = bits(5) + 257, ndist = bits(5) + 1, ncode = bits(4) + 4;
                    for (int i = 0; i < ncode; ++i) {
                        lengths[ORDER[i]] = bits(3);
                    }
                    int[] code = table(lengths, 0, 19);
                    for (int i = 0; i < nlen + ndist;) {
                        int sym = decode(code);
                        // Code 16 repeats the previous length 3-6 times, 17 writes 3-10 zeros and
                        // 18 writes 11-138 zeros; the zeros come from prev being 0.
                        int prev = sym == 16 ? lengths[i - 1] : 0;
                        int repeat = sym < 16 ? 1 : sym == 16 ? 3 + bits(2) : sym == 17 ? 3 + bits(3) : 11 + bits(7);
                        while (repeat-- > 0) {
                            lengths[i++] = sym < 16 ? sym : prev;
                        }
                    }
                    codes(table(lengths, 0, nlen), table(lengths, nlen, ndist));
                } else {
                    throw new IOException("Bad deflate block");
                }
            }
            inflated = new ByteArrayInputStream(buf, 0, len);
        }
        return inflated;
    }

    private int bits(int n) throws IOException {
        while (bitCount < n) {
            bits |= in.readUnsignedByte() << bitCount;
            bitCount += 8;
        }
        int value = bits & (1 << n) - 1;
        bits >>>= n;
        bitCount -= n;
        return value;
    }

    private void put(int b) {
        // Doubles the buffer when it is full, so the whole inflated output stays in memory.
        if (len == buf.length) {
            byte[] bigger = new byte[len * 2];
            System.arraycopy(buf, 0, bigger, 0, len);
            buf = bigger;
        }
        buf[len++] = (byte) b;
    }

    /** A canonical Huffman code: the count of codes of each length 0-15, then the symbols in code order. */
    private static int[] table(int[] lengths, int offset, int n) {
        int[] table = new int[16 + n];
        int[] next = new int[16];
        for (int i = 0; i < n; ++i) {
            table[lengths[offset + i]]++;
        }
        // next[l] ends up as the first symbol slot for codes of length l; length 0 is not counted
        // as a code.
        for (int i = 1; i < 15; ++i) {
            next[i + 1] = next[i] + table[i];
        }
        for (int i = 0; i < n; ++i) {
            if (lengths[offset + i] != 0) {
                table[16 + next[lengths[offset + i]]++] = i;
            }
        }
        return table;
    }

    private int decode(int[] table) throws IOException {
        int code = 0, first = 0, index = 0;
        for (int length = 1; length < 16; ++length) {
            code |= bits(1);
            // Canonical decoding: the codes of each length are consecutive, so the code belongs to
            // this length when it falls below first plus that length's count.
            if (code - table[length] < first) {
                return table[16 + index + code - first];
            }
            index += table[length];
            first = first + table[length] << 1;
            code <<= 1;
        }
        throw new IOException("Bad Huffman code");
    }

    private void codes(int[] literals, int[] distances) throws IOException {
        for (int sym; (sym = decode(literals)) != 256;) {
            if (sym < 256) {
                put(sym);
            } else {
                // Length symbols 257-284 go through value with base 3; symbol 285 always means
                // 258.
                int length = sym == 285 ? 258 : value(sym - 257, 3, 2);
                int distance = value(decode(distances), 1, 1);
                while (length-- > 0) {
                    // Copies one byte at a time, so an overlapping match repeats itself: distance
                    // 1 with length 5 writes the last byte five times.
                    put(buf[len - distance]);
                }
            }
        }
    }

    /** A match length (shift 2) or distance (shift 1): its symbol's base plus the extra bits. */
    private int value(int sym, int base, int shift) throws IOException {
        // Adds up the span of every earlier symbol: length symbol 265 (index 8) gets base 3 + 8 =
        // 11 and one extra bit.
        for (int i = 0; i < sym; ++i) {
            base += 1 << extra(i, shift);
        }
        return base + bits(extra(sym, shift));
    }

    private static int extra(int sym, int shift) {
        // With shift 2 there are no extra bits below index 8, then one more for each group of
        // four; with shift 1 there are none below 4, then one more for each pair.
        return sym < 2 << shift ? 0 : (sym >> shift) - 1;
    }
}
