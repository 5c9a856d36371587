/*
 * A mutable pair of int coordinates, zero until set.
 */
package unnamed;

/** A point. */
public final class Point {
	public int x, y;

	public Point() {
	}

	public Point(int x, int y) {
		set(x, y);
	}

	public final void set(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
