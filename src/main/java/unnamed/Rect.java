/*
 * Holds a mutable rectangle's position and size in public fields. setBounds and the constructor
 * set them, and the getters read them back, with no checks on negative sizes.
 */
package unnamed;

/** A rectangle: position and size. */
public final class Rect {
	public int x, y, width, height;

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
}
