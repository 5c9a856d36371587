package unnamed;

/** The visible window (viewport) over a scrolled content area, moved by direction codes. */
public final class ScrollModel {
	public final Rect viewport = new Rect();
	public final Rect content = new Rect();
	/**
	 * right is not kept: any code other than up, down and left is treated as right.
	 */
	private final int up, down, left;

	public ScrollModel(int up, int down, int left, int right) {
		this.up = up;
		this.down = down;
		this.left = left;
	}

	/** How far r sticks out of the viewport on side dir (up, down, left, else right). */
	private int overhang(int dir, Rect r) {
		Rect v = viewport;
		return dir == up ? v.y - r.y : dir == down ? r.y + r.height - v.y - v.height
				: dir == left ? v.x - r.x : r.x + r.width - v.x - v.width;
	}

	private void move(int dir, int d) {
		if (dir == up || dir == down) {
			// A positive d moves toward dir.
			viewport.y += dir == up ? -d : d;
		} else {
			viewport.x += dir == left ? -d : d;
		}
		// Clamps the viewport inside the content. When the content is smaller, the max wins and
		// the viewport sits at the content's start.
		viewport.x = Math.max(content.x, Math.min(viewport.x, content.x + content.width - viewport.width));
		viewport.y = Math.max(content.y, Math.min(viewport.y, content.y + content.height - viewport.height));
	}

	public final boolean setViewportSize(int w, int h) {
		boolean changed = viewport.width != w || viewport.height != h;
		viewport.width = w;
		viewport.height = h;
		// A move of 0 only re-clamps.
		move(up, 0);
		return changed;
	}

	public final void setContentBounds(int x, int y, int w, int h) {
		content.setBounds(x, y, w, h);
		move(up, 0);
	}

	public final void scrollIntoView(Rect r) {
		// Brings r's far edge into view, then its near edge, so a rect larger than the viewport
		// shows its top-left. Example: viewport x 0, width 100, r x 150, width 30 gives min(150,
		// max(0, 80)) = 80.
		viewport.x = Math.min(r.x, Math.max(viewport.x, r.x + r.width - viewport.width));
		viewport.y = Math.min(r.y, Math.max(viewport.y, r.y + r.height - viewport.height));
		move(up, 0);
	}

	public final boolean isVisible(Rect r) {
		Rect v = viewport;
		return r.x < v.x + v.width && v.x < r.x + r.width && r.y < v.y + v.height && v.y < r.y + r.height;
	}

	public final boolean extendsBeyond(Rect r, int dir) {
		return overhang(dir, r) > 0;
	}

	public final boolean isAtEdge(int dir) {
		// True once the viewport shows the content's edge on side dir.
		return overhang(dir, content) <= 0;
	}

	/** Scrolls one step in dir, but no further than needed to show target. */
	public final void scrollToward(int dir, Rect target) {
		// The max with 0 keeps a target already in view on that side from scrolling back. Example:
		// height 80 gives step 20, and overhang 5 moves only 5.
		move(dir, Math.max(0, Math.min(overhang(dir, target), step(dir))));
	}

	public final void scrollStep(int dir) {
		move(dir, step(dir));
	}

	private int step(int dir) {
		// A quarter of the viewport along the axis: height 80 scrolls 20.
		return (dir == up || dir == down ? viewport.height : viewport.width) / 4;
	}

	/** Back to the start of the content. */
	public final void scrollToStart() {
		// Unlike move, this does not clamp.
		viewport.x = content.x;
		viewport.y = content.y;
	}
}
