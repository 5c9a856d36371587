/*
 * Vertical list container that stacks its children top to bottom and scrolls them within its
 * bounds. Each child sits at marginX and itemGap below the one before it. The ScrollModel holds
 * the content rectangle computed from the children and the visible viewport; layout and key
 * navigation move the viewport, while scrollX and scrollY ease toward it in animate. paint draws
 * the scrollbars, saves the clip, clips to the viewport and translates by the scroll offset for
 * the children, and paintForeground must follow to undo both.
 */
package unnamed;

public class ScrollWidget extends UiNode {
	public final ScrollModel model;
	/**
	 * Scrollbar thickness in pixels. A value of 0 turns the bars off and stops layoutChildren from
	 * reserving space for them.
	 */
	public int scrollbarWidth = 5;
	/**
	 * Scroll offset in units of 1/256 pixel; it is shifted right by 8 when translating graphics.
	 */
	public int scrollX;
	public int scrollY;
	private int itemGap;
	private int marginX;
	private int trackColor = 0xff000000;
	private int highlightColor = 0xffededed;
	private int shadowColor = 0xffc8c8c8;
	private int outlineColor = 0xffc8c8c8;
	private int edgeMargin;
	/**
	 * True while shiftChildrenFrom is moving children, so onChildChanged ignores the changes that
	 * move causes.
	 */
	private boolean relayouting;
	/**
	 * Scratch objects reused to avoid allocation. Each caller has its own rectangle, so nested
	 * calls such as isInViewport inside checkKeyRelease don't overwrite one another.
	 */
	private final Point tempOffset;
	private final Rect tempRectA;
	private final Rect tempRectB;
	private final Rect tempRectC;
	private final Rect tempRectD;

	/**
	 * Clip saved by paint and restored by paintForeground; a second paint before paintForeground
	 * would overwrite these values.
	 */
	private int savedClipX, savedClipY, savedClipWidth, savedClipHeight;

	public final void onBoundsChanged(int oldx, int oldy, int oldw, int oldh) {
		layoutChildren();
	}

	/**
	 * Maps a scroll position to a thumb offset across the free part of the track. Example: view
	 * 100, content 400, thumb 25 and position 150 give 150*75/300 = 37. Callers use it only when
	 * content is larger than the view, so the divisor is positive.
	 */
	private static int computeThumbOffset(int pos, int medianSize, int maxSize, int thumbSize) {
		return pos * (medianSize - thumbSize) / (maxSize - medianSize);
	}
	/**
	 * Draws one thumb as a gradient inset by one pixel, never smaller than 1x1, then an outline
	 * over the full rectangle. Vertical thumbs get a horizontal gradient, and horizontal thumbs a
	 * vertical one.
	 */
	private void paintScrollbarSegment(CanvasGraphics g, int x, int y, int width, int height, boolean horiz) {
		int segX = x;
		int segY = y;
		int segWidth = width;
		int segHeight = height;
		if (!horiz) {
			segX++;
			segWidth = Math.max(1, width - 2);
			if (height > 2) {
				segY++;
				segHeight -= 2;
			} else {
				segHeight = 1;
			}
			Assert.check(segWidth > 0);
			Assert.check(segHeight > 0);
			Assert.fillHorizontalGradient(g, highlightColor, shadowColor, segX, segY, segWidth, segHeight);
		} else {
			segHeight = Math.max(1, height - 2);
			segY++;
			if (width > 2) {
				segX++;
				segWidth -= 2;
			} else {
				segWidth = 1;
			}
			Assert.check(segWidth > 0);
			Assert.check(segHeight > 0);
			Assert.fillVerticalGradient(g, highlightColor, shadowColor, segX, segY, segWidth, segHeight);
		}
		g.setColor(outlineColor);
		g.drawRect(x, y, width - 1, height - 1);
	}

	public final void paint(CanvasGraphics g, int x, int y) {
		Rect viewport = model.viewport;
		Rect bounds = model.content;
		int left = viewport.getX();
		int top = viewport.getY();
		int viewWidth = viewport.getWidth();
		int viewHeight = viewport.getHeight();
		int contentWidth = bounds.getWidth();
		int contentHeight = bounds.getHeight();
		if (scrollbarWidth != 0 && hasChildren()) {
			int thumbPos;
			int thumbSize;
			if (contentHeight > viewHeight) {
				int barX = x + width - scrollbarWidth;
				fillBackground(g, barX, y, scrollbarWidth, height);
				// Thumb length is proportional to the visible share: a 100-pixel view over 400
				// pixels of content gives 100*100/400 = 25.
				thumbSize = viewHeight * viewHeight / contentHeight;
				thumbPos = computeThumbOffset(top, viewHeight, contentHeight, thumbSize);
				paintScrollbarSegment(g, barX, y + thumbPos, scrollbarWidth, thumbSize, false);
			}
			if (contentWidth > viewWidth) {
				int barY = y + height - scrollbarWidth;
				fillBackground(g, x, barY, width, scrollbarWidth);
				thumbSize = viewWidth * viewWidth / contentWidth;
				thumbPos = computeThumbOffset(left, viewWidth, contentWidth, thumbSize);
				paintScrollbarSegment(g, x + thumbPos, barY, thumbSize, scrollbarWidth, true);
			}
		}
		// Saving the clip here lets paintForeground restore it after the children are drawn.
		savedClipX = g.getClipX();
		savedClipY = g.getClipY();
		savedClipWidth = g.getClipWidth();
		savedClipHeight = g.getClipHeight();
		// Children are clipped to the viewport size so they don't paint over the scrollbars. The
		// origin then moves back by the scroll offset in whole pixels.
		g.clipRect(x, y, viewWidth, viewHeight);
		g.translate(-(this.scrollX >> 8), -(this.scrollY >> 8));
	}

	private void fillBackground(CanvasGraphics g, int barX, int barY, int barWidth,
			int barHeight) {
		g.setColor(trackColor);
		g.fillRect(barX, barY, barWidth, barHeight);
	}

	public final void paintForeground(CanvasGraphics g, int x, int y) {
		// Reverses paint's translation exactly before restoring the clip, so the saved clip is
		// applied in the parent's coordinates.
		g.translate(this.scrollX >> 8, this.scrollY >> 8);
		g.setClip(savedClipX, savedClipY, savedClipWidth,
				savedClipHeight);
	}

	private void layoutChildren() {
		Rect bounds = model.content;
		int allWidth = bounds.getWidth();
		int sumHeight = bounds.getHeight();
		// A scrollbar is needed along an axis when content exceeds the widget's size along it, and
		// its thickness then comes off the other dimension. For example, width 100, bar 5 and tall
		// content give a viewport 95 pixels wide.
		boolean horiz = allWidth > width;
		boolean vert = sumHeight > height;
		int layoutWidth = (vert && scrollbarWidth != 0) ? width - scrollbarWidth : width;
		int layoutHeight = (horiz && scrollbarWidth != 0) ? height - scrollbarWidth : height;
		// Further work runs only when the model reports that the viewport size actually changed.
		boolean changed = model.setViewportSize(layoutWidth, layoutHeight);
		if (changed) {
			int newSize;
			int i;
			UiNode item;
			int childHeight;
			Rect viewport = model.viewport;
			newSize = viewport.getWidth();
			for (i = 0; i < getChildCount(); i++) {
				item = getChild(i);
				// child widths are left unchanged
				if (true) {
					childHeight = item.y;
					if (false && item.width > getMaxChildWidth()) {
						item.setWidth(getMaxChildWidth());
					}
				} else {
					item.setWidth(newSize - item.x);
				}
			}
		}
	}

	public final void scrollToChild(UiNode child) {
		Rect temp = tempRectD;
		getChildBounds(child, temp);
		model.scrollIntoView(temp);
	}

	/**
	 * Content bounds are the union of all children's rectangles with the origin; because the
	 * minimums start at 0, they never go positive. The model is updated and layout redone only
	 * when the result differs from the stored bounds.
	 */
	private void updateBounds() {
		UiNode child;
		int childRight, minX, minY, maxX, maxY, sumHeight;
		minX = minY = maxX = maxY = sumHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			child = getChild(i);
			minX = Math.min(minX, child.x);
			minY = Math.min(minY, child.y);
			childRight = child.getRight();
			maxX = Math.max(maxX, childRight);
			sumHeight = child.getBottom();
			maxY = Math.max(maxY, sumHeight);
		}
		sumHeight = maxY - minY;
		int width = maxX - minX;
		Rect scrollRect = model.content;
		if (scrollRect.getX() != minX || scrollRect.getY() != minY
				|| scrollRect.getWidth() != width || scrollRect.getHeight() != sumHeight) {
			model.setContentBounds(minX, minY, width, sumHeight);
			layoutChildren();
		}
	}

	/**
	 * Width available to a child: the viewport minus the scrollbar minus the margin on both sides,
	 * e.g. 100 - 5 - 2 = 93.
	 */
	public final int getMaxChildWidth() {
		int viewportWidth = model.viewport.getWidth();
		return viewportWidth - scrollbarWidth - this.marginX * 2;
	}

	/**
	 * Shrinks the widget to end one itemGap below the last child; it never makes the widget
	 * taller.
	 */
	public void fitHeight() {
		UiNode lastChild;
		lastChild = getLastChild();
		int sumHeight = lastChild.getBottom() + this.itemGap;
		if (sumHeight < height) {
			setHeight(sumHeight);
		}
	}

	/**
	 * Restacks from the child at index onward. That child keeps its y but moves to marginX. Each
	 * later child is placed itemGap below the previous child's bottom and keeps its own size.
	 */
	private void shiftChildrenFrom(int index) {
		this.relayouting = true;
		UiNode previousItem = getChild(index);
		index++;
		previousItem.setX(this.marginX);
		for (int i = index; i < getChildCount(); i++) {
			UiNode nextItem = getChild(i);
			int nextX = this.marginX;
			int nextY = previousItem.getBottom() + this.itemGap;
			nextItem.setBounds(nextX, nextY, nextItem.width, nextItem.height);
			previousItem = nextItem;
		}
		this.relayouting = false;
	}

	private void scrollToSelected() {
		UiNode selectedNode = getSelectedLeaf();
		if (selectedNode != null && selectedNode != this) {
			scrollToChild(selectedNode);
		}
	}

	/**
	 * Later siblings are restacked only if the next sibling no longer sits exactly itemGap below
	 * the changed child. Afterwards the selection is kept in view and the content bounds are
	 * refreshed.
	 */
	public final void onChildChanged(UiNode changedChild) {
		if (!this.relayouting) {
			int index = indexOfChild(changedChild);
			Assert.check(index >= 0);
			if (index < getChildCount() - 1) {
				UiNode nextChild = getChild(index + 1);
				int expectedY = changedChild.getBottom() + this.itemGap;
				int offset = nextChild.y - expectedY;
				if (offset != 0) {
					shiftChildrenFrom(index);
				}
			}

			scrollToSelected();
			updateBounds();
		}
	}

	/**
	 * A new child goes itemGap below the current last child, or at y 0 when the list is empty.
	 * Returns false without any change when the child is already present. If this widget is
	 * focused with nothing selected, focus goes to the new child when it is visible.
	 */
	public final boolean appendChild(UiNode child) {
		if (!containsChild(child)) {
			if (hasChildren()) {
				child.setY(getLastChild().getBottom() + this.itemGap);
			} else {
				child.setY(0);
			}
			child.setX(this.marginX);
			boolean added;
			if (addChild(child)) {
				updateBounds();
				added = true;
			} else {
				added = false;
			}
			Assert.check(added);
			if (focused && getSelectedLeaf() == null && isInViewport(child)) {
				focusChild(child);
			}
			return true;
		}
		return false;
	}

	/**
	 * Jumps the eased position straight to the viewport, skipping animation.
	 */
	public final void syncScrollPosition() {
		Rect rect = model.viewport;
		scrollX = rect.getX() << 8;
		scrollY = rect.getY() << 8;
	}

	/**
	 * On gaining focus, focuses the visible selected child if there is one, otherwise the first
	 * child.
	 */
	public final void onFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			int index = getVisibleSelectedIndex();
			if (index < 0) {
				if (hasChildren()) {
					focusChild(getChild(0));
				}
			} else {
				focusChild(getChild(index));
			}
		}
		super.onFocusChanged(hasFocus);
	}

	public final boolean isInViewport(UiNode child) {
		Rect childBounds = tempRectA;
		getChildBounds(child, childBounds);
		return model.isVisible(childBounds);
	}

	/**
	 * Handles a navigation key. Returns -2 when it moved the selection or scrolled, and -1 when
	 * the key isn't handled or the view is already at that edge. Codes 9 and 10 become one of the
	 * four directions depending on whether the model is at an edge.
	 */
	public final int checkKeyRelease(KeyEvent k) {
		int dir;
		dir = 0;
		switch (k.navigation) {
		case 1:
		case 2:
		case 3:
		case 4:
			dir = k.navigation;
			break;
		case 9:
			dir = model.isAtEdge(3) ? 1 : 3;
			break;
		case 10:
			dir = model.isAtEdge(4) ? 2 : 4;
			break;
		default:
			return -1;
		}
		UiNode selectedNode = getSelectedLeaf();
		boolean noSelection = selectedNode == null || selectedNode == this;
		UiNode currentChild;
		// With no current selection the walk starts from navigate(dir); otherwise it starts from
		// the selected child.
		currentChild = noSelection ? navigate(dir) : selectedNode;
		Rect childBounds = tempRectB;
		Rect scrollTarget;
		int result;

		// Walks children in dir, activating each one that is off screen. It stops at a child that
		// reaches past the viewport edge in dir, or at a visible child other than the current
		// selection.
		for (; currentChild != null; currentChild = navigate(dir)) {
			getChildBounds(currentChild, childBounds);
			boolean inView = model.isVisible(childBounds);
			if (model.extendsBeyond(childBounds, dir)) {
				break;
			}

			if (inView && currentChild != selectedNode) {
				break;
			}

			currentChild.activateSelection();
		}

		if (currentChild != null) {
			scrollTarget = tempRectC;
			// The scroll target is the child padded by edgeMargin on each side: a child at y 200
			// with height 30 and a margin of 40 gives y 160 and height 110.
			scrollTarget.x = childBounds.getX() - this.edgeMargin;
			scrollTarget.y = childBounds.getY() - this.edgeMargin;
			scrollTarget.width = childBounds.getWidth() + this.edgeMargin * 2;
			scrollTarget.height = childBounds.getHeight() + this.edgeMargin * 2;

			model.scrollToward(dir, scrollTarget);
			boolean fitsInView = !model.extendsBeyond(childBounds, dir);
			if (fitsInView) {
				currentChild.activateSelection();
			}

			result = -2;
		} else if (!model.isAtEdge(dir)) {
			model.scrollStep(dir);
			result = -2;
		} else {
			result = -1;
		}

		selectedNode = getSelectedLeaf();
		// A selection scrolled out of view is cleared, so this key handling leaves no selection on
		// a child outside the viewport.
		if (selectedNode != null && selectedNode != this && !isInViewport(selectedNode)) {
			selectedNode.clearSelection();
		}

		return result;
	}

	/**
	 * Moves the scroll offset toward the viewport position, 256 units per pixel. Returns false
	 * once both coordinates match, and true while motion continues.
	 */
	public final boolean animate(int elapsedMs) {
		int targetX, targetY;

		Rect viewport = this.model.viewport;
		targetX = viewport.getX() << 8;
		targetY = viewport.getY() << 8;

		boolean finishedScrolling;

		finishedScrolling = this.scrollX == targetX
				&& this.scrollY == targetY;
		if (finishedScrolling) {
			return false;
		}
		this.scrollX = Assert.ease(this.scrollX, targetX, elapsedMs);
		this.scrollY = Assert.ease(this.scrollY, targetY, elapsedMs);
		return true;
	}

	/**
	 * Focuses the widget and tries to select the child. If the child rejects selection, its index
	 * is selected instead, and a visible neighbour in direction 2, then 1, is activated. Returns
	 * true only when the direction-1 neighbour is the one activated.
	 */
	public final boolean focusChild(UiNode child) {
		setFocused(true);
		int idx = indexOfDescendant(child);
		Assert.check(idx >= 0);
		boolean wasSelected = child.activateSelection();
		if (!wasSelected) {
			setSelectedIndex(idx);
			scrollToChild(child);
			wasSelected = false;
		} else {
			wasSelected = true;
			scrollToChild(child);
		}

		if(!wasSelected) {
			if(!activateAdjacent(2)) {
				return activateAdjacent(1);
			}
		}
		return false;
	}

	/**
	 * Activates the neighbour in dir only when it lies within the viewport.
	 */
	public final boolean activateAdjacent(int dir) {
		UiNode adjacentChild = navigate(dir);
		if (adjacentChild != null && isInViewport(adjacentChild)) {
			Assert.check(adjacentChild.activateSelection());
			return true;
		}
		return false;
	}

	/**
	 * Fills out with the child's rectangle in this widget's coordinates; if no offset can be
	 * found, out is left as it was.
	 */
	private void getChildBounds(UiNode child, Rect out) {
		Assert.checkChild(this, child);
		Point childOffset = this.tempOffset;
		if (!child.getOffsetTo(this, childOffset)) {
			Assert.log(child+" is not a child of "+this);
			return;
		}
		out.x = childOffset.x;
		out.y = childOffset.y;
		out.width = child.width;
		out.height = child.height;
	}

	public ScrollWidget(int x, int y, int width, int height, boolean horizontalNavigable, boolean verticalNavigable) {
		super(x, y, width, height);
		this.tempOffset = new Point();
		new Point();
		this.tempRectA = new Rect();
		new Rect();
		this.tempRectB = new Rect();
		this.tempRectC = new Rect();
		this.tempRectD = new Rect();
		new Rect();
		// The viewport starts at the full widget size; layoutChildren later trims it for
		// scrollbars.
		this.model = new ScrollModel(1, 2, 3, 4);
		this.model.setViewportSize(width, height);
		// Only horizontally navigable widgets pad key-scroll targets, by 40 pixels.
		this.edgeMargin = !horizontalNavigable ? 0 : 40;
	}

	public ScrollWidget(int x, int y, int width, int height, boolean navigable) {
		this(x, y, width, height, navigable, false);
		// This form also sets both the gap between children and the left margin to 1 pixel.
		this.itemGap = this.marginX = 1;
	}

	public String toString() {
		return "ScrollWidget: " + (getChildCount() != 0 ? getChild(0).toString() : "EMPTY");
	}

	/**
	 * Focuses the first child that accepts selection, if there is one.
	 */
	public final void selectFirstFocusable() {
		for (int i = 0; i < getChildCount(); i++) {
			UiNode item = getChild(i);
			if (item.canSelect()) {
				focusChild(item);
				break;
			}
		}
	}

	/**
	 * Changing the gap restacks every child from the first and keeps the selection visible.
	 */
	public final void setItemGap(int itemGap) {
		if (this.itemGap != itemGap) {
			this.itemGap = itemGap;
			if (hasChildren()) {
				shiftChildrenFrom(0);
				scrollToSelected();
			}
		}
	}

	/**
	 * Same as setItemGap, but for the left margin.
	 */
	public final void setMarginX(int marginX) {
		if (this.marginX != marginX) {
			this.marginX = marginX;
			if (hasChildren()) {
				shiftChildrenFrom(0);
				scrollToSelected();
			}
		}
	}

	/**
	 * Bounds are recomputed only when removeAllChildren returns true.
	 */
	public final void refreshLayout() {
		if (removeAllChildren()) {
			updateBounds();
		}
	}

	public boolean canSelect() {
		return true;
	}
}
