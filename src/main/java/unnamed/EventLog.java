package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Sends serialized events to the server and keeps a copy of each one
 * (at most 20) until the server acknowledges it.
 */
public final class EventLog implements EventHandler {

    private static Vector recentEvents = new Vector();

    private EventLog() {}  // Use record().

    /** Serializes the event and sends it, if a connection is available. */
    public static void record(AnalyticsEvent event) {
        Connection conn = Connection.getInstance();
        // With no connection the event is neither sent nor kept.
        if (conn != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                event.writeTo(bytes);
            } catch (IOException e) {
                // ByteArrayOutputStream does not throw on write, so this is reached only if
                // writeTo itself throws.
                throw new RuntimeException(e.toString());
            }
            byte[] array = bytes.toByteArray();
            // Only the first 20 pending events are kept; later ones are still sent but not
            // retained.
            synchronized (recentEvents) {
                if (recentEvents.size() < 20) {
                    recentEvents.addElement(new ByteArrayKey(array));
                }
            }
            RequestRecord rr = new RequestRecord("g:log:ev", (short) 1, array);
            rr.handler = new EventLog();
            conn.submit(rr, false);
        }
    }

    /** Drops the acknowledged event from the pending list. */
    public boolean handle(RequestRecord rr, ResponseBody rb) {
        byte[] bytes = rr.payload;
        synchronized (recentEvents) {
            // Matching relies on ByteArrayKey equality over the same payload bytes.
            int pos = recentEvents.indexOf(new ByteArrayKey(bytes));
            if (pos != -1) {
                recentEvents.removeElementAt(pos);
                return true;
            }
        }
        // The response always counts as handled, whether or not a copy was pending.
        return true;
    }

    /** Returns a copy of the events that are still awaiting acknowledgement. */
    public static Vector getRecentEvents() {
        synchronized (recentEvents) {
            // The copy is built under the lock, so callers can iterate it without holding
            // recentEvents.
            Vector copy = new Vector(recentEvents.size());
            Menu.copyFrom(recentEvents, 0, copy);
            return copy;
        }
    }

}
