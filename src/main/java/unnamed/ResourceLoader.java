/*
 * Opens a named stored preference as a DataInput over its bytes, or returns null when the store
 * holds no bytes under that name.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;

/**
 * Reads stored preferences as data streams.
 */
public final class ResourceLoader {
    public static DataInput openPreference(String preferenceName) {
        byte[] bytes = AppState.getStore(AppState.getInstance()).getPreference(preferenceName);
        return bytes != null?new DataInputStream(new ByteArrayInputStream(bytes)):null;
    }
}
