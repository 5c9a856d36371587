package unnamed;

import java.util.Hashtable;

/**
 * The type of a tagged message: for each tag a type code (high byte 1 required, 2 optional; low byte
 * 0x14/0x15 integer, 0x19 string, 0x1B message) and a default value, or the nested message's type.
 */
public final class CharIndexedTable {
    final Hashtable types = new Hashtable();
    final Hashtable values = new Hashtable();

    public CharIndexedTable setEntry(int type, int tag, Object value) {
        Integer key = new Integer(tag);
        types.put(key, new Integer(type));
        if (value != null) {
            values.put(key, value);
        }
        return this;
    }
}
