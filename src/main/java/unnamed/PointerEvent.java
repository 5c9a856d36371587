/*
 * An immutable record of a pointer action: its kind, position, timestamp and whether it was
 * synthetic. toString names kinds 0 to 3 and throws for any other kind, so only those four kinds
 * can be printed.
 */
package unnamed;

/**
 * A message representing a user action, often a mouse click or touch tap.
 */
public final class PointerEvent {
    private final int eventType;
    private final Point position;
    public final long timestamp;
    public final boolean synthetic;

    /**
     * Builds a synthetic event of kind 0, which toString names PointerPressed.
     */
    public PointerEvent(int x, int y, long timestamp) {
        this(0, x, y, timestamp, true, null);
    }

    /**
     * Events built through this constructor or the next public one are never synthetic.
     */
    public PointerEvent(int eventType, int x, int y, long timestamp) {
        this(eventType, x, y, timestamp, false, null);
    }

    public PointerEvent(int eventType, int x, int y, long timestamp, Point point) {
        this(eventType, x, y, timestamp, false, point);
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        String typeName;
        switch(this.eventType) {
            case 0:
                typeName = "PointerPressed";
                break;
            case 1:
                typeName = "PointerReleased";
                break;
            case 2:
                typeName = "PointerDragged";
                break;
            case 3:
                typeName = "PointerDoubleClick";
                break;
            default:
                throw new RuntimeException((new StringBuffer()).append("Unknown event type: ").append(this.eventType).toString());
        }

        return buffer.append(typeName).append(" at ").append(this.getX()).append(",").append(this.getY()).append(" happened at system time ").append(this.timestamp).toString();
    }

    private PointerEvent(int eventType, int x, int y, long timestamp, boolean synthetic, Point point) {
        this.eventType = eventType;
        this.position = new Point(x, y);
        this.timestamp = timestamp;
        this.synthetic = synthetic;
    }

    public final int getX() {
        return this.position.x;
    }

    public final int getY() {
        return this.position.y;
    }

    /**
     * Uses the absolute vertical distance, so the order of the two events does not matter.
     * distanceX works the same way horizontally.
     */
    public final int distanceY(PointerEvent other) {
        return Math.abs(this.getY() - other.getY());
    }

    public final int distanceX(PointerEvent other) {
        return Math.abs(this.getX() - other.getX());
    }
}
