/*
 * Growable array of primitive long values with a public size count, used here as the tag list
 * running parallel to an event Vector. Storage grows in steps of at least 16, and clear only
 * resets size.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class LongList {
    private long[] values;
    public int size;

    public LongList() {
        values = new long[16];
    }

    public LongList(int capacity) {
        values = new long[capacity];
    }

    /**
     * For example, a full 16-slot array that needs 17 grows to max(32, 17) = 32; only the first
     * size values are copied.
     */
    private void ensureCapacity(int minCapacity) {
        if (minCapacity > values.length) {
            minCapacity = Math.max(values.length + 16, minCapacity);
            long[] newValues = new long[minCapacity];
            System.arraycopy(values, 0, newValues, 0, size);
            values = newValues;
        }
    }

    /**
     * pos may equal size, which appends; elements from pos onward shift right by one.
     */
    public final void insert(long value, int pos) {
        if (pos < 0 || pos > size) {
            throw new ArrayIndexOutOfBoundsException();
        }
        ensureCapacity(size + 1);
        if (pos < size)
            System.arraycopy(values, pos, values, pos + 1, size - pos);
        values[pos] = value;
        size++;
    }

    public final void removeAt(int pos) {
        if (pos < 0 || pos >= size) {
            throw new ArrayIndexOutOfBoundsException();
        }
        size--;
        System.arraycopy(values, pos + 1, values, pos, size - pos);
    }

    /**
     * Only the upper bound is checked here; a negative pos fails in the array access itself.
     */
    public final long get(int pos) {
        if (pos < size)
            return values[pos];
        throw new ArrayIndexOutOfBoundsException();
    }

    public final long last() {
        if (size == 0) {
            throw new NoSuchElementException();
        }
        return values[size - 1];
    }

    public final int indexOf(long value) {
        for (int i = 0; i < size; i++) {
            if (values[i] == value)
                return i;
        }
        return -1;
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append('[');
        for (int i = 0; i < size; i++) {
            buffer.append(values[i]);
            if (i < size - 1)
                buffer.append(", ");
        }
        buffer.append(']');
        return buffer.toString();
    }

    public final void add(long value) {
        ensureCapacity(size + 1);
        values[size++] = value;
    }

    /**
     * Old values stay in the array until later adds overwrite them.
     */
    public final void clear() {
        size = 0;
    }
}
