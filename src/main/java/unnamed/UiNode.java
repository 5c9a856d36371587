package unnamed;

import java.util.Vector;

/**
 * A node of the UI tree. A node may contain child nodes, which are
 * painted after the node itself.
 */

public class UiNode {

    /** Whether to paint anything for this node (if false, the children are skipped as well). */
    public boolean visible;

    /**
     * Null for a root or a detached node; addChild and removeChild keep it in step with the
     * parent's child list.
     */
    private UiNode parent;
    /**
     * Created on the first addChild, so code must treat null as no children.
     */
    private Vector children;
    public int x, y, width, height;
    public boolean focused;
    /**
     * -1 means no selected child; otherwise it is an index into children.
     */
    public int selectedIndex;
    /**
     * Set by invalidate and cleared by renderTree.
     */
    private boolean dirty;  // Need to paint sometime later.

    public final int getRight() {
        return x + width;
    }


    public final int getBottom() {
        return y + height;
    }

    /** Called after a child's bounds have changed. */
    public void onChildChanged(UiNode child) {
    }

    /** Subclass paint method, does paint after children. */
    public void paintForeground(CanvasGraphics g, int ax, int ay) {
    }

    /** Subclass paint method, does actual painting before children. */
    public void paint(CanvasGraphics g, int ax, int ay) {
    }

    /** Called after this unit has been resized or relocated. */
    public void onBoundsChanged(int oldx, int oldy, int oldw, int oldh) {
    }

    /** Called after this unit has received or lost focus. */
    public void onFocusChanged(boolean focused) {
        invalidate();
    }

    public int checkKeyPress(KeyEvent e) {
        return -1;
    }

    /** Returns an action id if this unit consumes the key event, or -1. */
    public int checkKeyRelease(KeyEvent e) {
        return -1;
    }

    public int checkKeyAction(KeyEvent e) {
        return -1;
    }


    /** If true, this unit itself wants to receive focus. */
    public boolean isFocusable() {
        return false;
    }

    /** Whether this unit or its children take part in selection. */
    public boolean canSelect() {
        return false;
    }

    /**
     * Throws when there are no children, whether the list is null or empty.
     */
    public final UiNode getLastChild() {
        return (UiNode) children.lastElement();
    }

    public final UiNode getChild(int i) {
        return (UiNode) children.elementAt(i);
    }

    /** Changes the focus state; only selectable units can gain focus. */
    public void setFocused(boolean focused) {
        if (this.focused != focused) {
            // Losing focus is always allowed; gaining it requires canSelect().
            if (!focused || canSelect()) { // can't select unselectable
                this.focused = focused;
                onFocusChanged(focused);
            }
        }
    }

    /**
     * Order: mark dirty, run this node's hook, then tell the parent, so the parent sees the final
     * bounds.
     */
    private void notifyBoundsChanged(int oldx, int oldy, int oldw, int oldh) {
        invalidate();
        onBoundsChanged(oldx, oldy, oldw, oldh);
        if (parent != null) {
            parent.onChildChanged(this);
        }
    }

    /** Marks this node as dirty and propagates to parent. */
    public final void invalidate() {
        // Stops at a node that is already dirty, so repeated calls do not climb the tree again.
        if (!dirty) {
            dirty = true;
            if (parent != null) {
                parent.invalidate();
            }
        }
    }

    /** Returns true if this is selectable and receives focus. */
    public final boolean activateSelection() {
        // selectChild(null) focuses this node and each selectable ancestor up to the root.
        if (canSelect() && isFocusable()) {
            selectChild(null);
            return true;
        }
        return false;
    }

    /** Clears focus along the selected path; returns false if this unit wasn't focused. */
    public final boolean clearSelection() {
        UiNode node = this;
        if (!node.focused) {
            return false;
        }
        // Unfocuses each node down the selected path, stopping at the first node with no selected
        // child.
        do {
            node.setFocused(false);
            node = (node.selectedIndex == -1) ? null : node.getChild(node.selectedIndex);
        } while (node != null);

        return true;
    }

    /** Traverses selected hierarchy and returns deepest
        * selected unit.  Also "is this focused" test. */
    public final UiNode getSelectedLeaf() {
        // If the selected child is not focused, this node is returned as the leaf.
        if (focused) {
            // This is a leaf.
            if (selectedIndex == -1) {
                return this;
            }

            // Recurse into selected sub-units.
            UiNode leaf = ((UiNode) children.elementAt(selectedIndex)).getSelectedLeaf();
            if (leaf != null) {
                return leaf;
            }
            return this;
        }
        return null;
    }

    /**
     * The old child's focus path is cleared; the new child is not focused here.
     */
    public final void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            {
                int old = selectedIndex;
                selectedIndex = index;
                if (old != -1) {
                    ((UiNode) children.elementAt(old)).clearSelection();
                }
            }
        }
    }

    public final void setX(int x) {
        if (this.x != x) {
            int old = this.x;
            this.x = x;
            notifyBoundsChanged(old, y, width, height);
        }
    }

    public final void setY(int y) {
        if (this.y != y) {
            int old = this.y;
            this.y = y;
            notifyBoundsChanged(x, old, width, height);
        }
    }

    public final void setWidth(int w) {
        if (width != w) {
            int old = width;
            width = w;
            notifyBoundsChanged(x, y, old, height);
        }
    }

    public final void setHeight(int h) {
        if (height != h) {
            int old = height;
            height = h;
            notifyBoundsChanged(x, y, width, old);
        }
    }

    /** Same as selectedIndex if this and the selected child are focused, otherwise -1. */
    public final int getVisibleSelectedIndex() {
        // Example: selectedIndex 2 with child 2 unfocused returns -1, even though selectedIndex is
        // 2.
        if (focused && selectedIndex != -1 && getChild(selectedIndex).focused) {
            return selectedIndex;
        }
        return -1;
    }




    /**
     * Zero when children was never created.
     */
    public final int getChildCount() {
        if (children != null) {
            return children.size();
        }
        return 0;
    }

    public final boolean hasChildren() {
        if (children != null && children.size() != 0) {
            return true;
        }
        return false;
    }

    /** True if unit is a child of this unit. */
    public final boolean containsChild(UiNode unit) {
        if (children != null && children.contains(unit)) {
            return true;
        }
        return false;
    }

    /** Index of child, or -1 if not a child. */
    public final int indexOfChild(UiNode unit) {
        if (children != null) {
            return children.indexOf(unit);
        }
        return -1;
    }

    /** Shows or hides this unit. */
    public final void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            invalidate();
        }
    }

    /** Sets location only. */
    public UiNode(Assert assertion, int x, int y) {
        // Width and height remain 0 until set.
        this.visible = true;
        this.selectedIndex = -1;
        this.x = x;
        this.y = y;
    }

    public UiNode(int x, int y, int width, int height) {
        this.visible = true;
        this.selectedIndex = -1;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public UiNode() {
        this(0, 0, 0, 0);
    }

    public final void setBounds(int x, int y, int w, int h) {
        // The hook runs once with all four old values, even when several change.
        if (this.x != x || this.y != y || width != w || height != h) {
            int oldx = this.x;
            int oldy = this.y;
            int oldw = width;
            int oldh = height;

            this.x = x;
            this.y = y;
            width = w;
            height = h;

            notifyBoundsChanged(oldx, oldy, oldw, oldh);
        }
    }

    /** Returns true if specified ancestor was found.
        Sets offset to X,Y offsets added together to
        get to the given ancestor.
    */
    public final boolean getOffsetTo(UiNode ancestor, Point offset) {
        // The sum covers this node and every node below the ancestor, not the ancestor itself. A
        // child at (5,3) inside a parent at (10,10) under root gives (15,13).
        if (this == ancestor) {
            offset.set(0, 0);
            return true;
        }
        if (parent != null && parent.getOffsetTo(ancestor, offset)) {
            offset.x += x;
            offset.y += y;
            return true;
        }
        return false;
    }


    /** Attaches a child unit, detaching it from any previous parent.
        Returns false if the unit is null or already a child of this unit.
    */

    public final boolean addChild(UiNode c) {
        // Adding an existing child again is refused, so it never appears twice.
        if (c == null || c.parent == this) {
            return false;
        }

        // De-parent from existing parent.
        if (c.parent != null) {
            // Detaching first keeps the node in only one parent's child list.
            c.parent.removeChild(c);
        }

        c.parent = this;

        if (children == null) {
            children = new Vector();
        }
        children.addElement(c);

        invalidate();
        return true;
    }


    /** Returns true on success. */
    public final boolean removeChild(UiNode c) {
        if (c == null || c.parent != this) {
            return false;
        }
        int idx = indexOfChild(c);
        if (idx == -1) {
            return false;
        }

        UiNode n = getChild(idx);

        if (n != null && n.parent == this) {
            // Keeps selectedIndex pointing at the same child. With selection 3, removing 1 makes
            // it 2; removing 3 clears it to -1.
            if (selectedIndex != -1) {
                if (idx >= selectedIndex) {
                    if (idx == selectedIndex) {
                        selectedIndex = -1;
                    }
                } else {
                    --selectedIndex;
                }
            }

            // Notify about change in our content.
            n.parent = null;
            // The parent link is already cleared, so this marks only the detached subtree.
            n.invalidate();

            children.removeElementAt(idx);
            invalidate();
            return true;
        }
        return false;
    }

    public final boolean removeAllChildren() {
        if (children == null || children.size() == 0) {
            return false;
        }
        selectedIndex = -1;

        // Clear all children
        for (int i = 0, len = children.size(); i < len; i++) {
            UiNode unit = (UiNode) children.elementAt(i);
            unit.parent = null;
            unit.invalidate();
        }
        children.removeAllElements();
        invalidate();
        return true;
    }


    /** Finds child index of given descendant, or -1. */
    public final int indexOfDescendant(UiNode u) {
        if (children != null) {

            int idx = children.indexOf(u);
            if (idx < 0) {
                for (int i = 0, len = children.size(); i < len; i++) {
                    if (getChild(i).indexOfDescendant(u) >= 0) {
                        return i;
                    }
                }
                // Deep search failed as well.
                return -1;
            } else {
                return idx;
            }
        }
        return -1;
    }


    /** Selects object, also modifies selection of self and children.
        Traverses parent hierarchy from given leaf node, to the root.   */
    private void selectChild(UiNode leaf) {

        // Make this visible selected.
        setFocused(true);

        // With no leaf, changed stays true, so any selected child's focus path is cleared and this
        // node becomes the leaf.
        boolean changed = true;

        int oldIndex = selectedIndex;
        if (leaf != null) {
            selectedIndex = children.indexOf(leaf);
            // The leaf must be a direct child.
            Assert.check(selectedIndex >= 0);

            changed = oldIndex != selectedIndex;
        }

        // Go up to parent container & invoke this operation.
        if (parent != null && focused) {
            // Climbs only if focusing succeeded, so an unselectable node breaks the chain.
            // Ancestors are updated before the old branch here is cleared.
            parent.selectChild(this);
        }
        // Break the old selection if it changed.
        if (changed && oldIndex != -1) {
            // The clear runs after the selectedIndex update, so its path no longer includes the
            // old child.
            getChild(oldIndex).clearSelection();
        }
    }

    /** Finds the next unit to focus, searching backward (1) or forward (2)
        from the current selection.  Returns null if none was found.
    */
    public final UiNode navigate(int direction) {

        if (!canSelect()) {
            // Our children can't be activated.
            return null;
        }

        if (!focused && isFocusable()) {
            // May select, return self.
            return this;
        }

        if (children == null) { // No children, done
            return null;
        }

        // Check children, starting with the currently selected one.

        int idx = selectedIndex;

        // With no selection, the search starts at the last child going backward, or at the first
        // otherwise. For example, 4 children with direction 1 start at 3.
        if (idx == -1) {
            idx = getChildCount();
            if (idx > 0) {
                idx = (direction == 1 ? idx - 1 : 0);
            } else {
                idx = -1;
            }
        }

        while (idx != -1) {
            UiNode n = ((UiNode) children.elementAt(idx)).navigate(direction);
            if (n != null) {
                return n;
            }

            switch (direction) {
                case 2: // Keep looking forward
                    ++idx;
                    break;
                case 1: // Keep looking backward
                    --idx;
                    break;
                default:
                    idx = -1;
                    break;
            }

            // The search stops at either end; it never wraps around.
            if (idx < 0 || idx >= getChildCount()) {
                idx = -1;
            }
        }
        return null;
    }


    /** Paints this unit and its children if it intersects the clip area.
        Returns whether it was painted. */
    public boolean renderTree(CanvasGraphics g, int absX, int absY) {

        // Cleared even when the node is invisible or outside the clip, where nothing is painted.
        dirty = false;

        // Only paint if visible.
        if (!visible) {
            return false;
        }

        // Set up new coordinates
        absX += x;
        absY += y;

        // Skip units outside the clip rectangle.
        boolean processContent = g.getClipY() < absY + height &&
                absY < g.getClipY() + g.getClipHeight() &&
                g.getClipX() < absX + width &&
                absX < g.getClipX() + g.getClipWidth();

        // Only a node that overlaps the clip is painted, and its children are skipped with it.
        if (processContent) {

            // Render the component.
            paint(g, absX, absY);

            // Render our subordinates too (before our foreground)
            if (children != null) {
                for (int i = 0, len = children.size(); i < len; i++) {
                    UiNode n = (UiNode) children.elementAt(i);
                    // Children are positioned relative to this node's absolute origin; later
                    // children paint over earlier ones.
                    n.renderTree(g, absX, absY);
                }
            }

            paintForeground(g, absX, absY);
            return true;
        }

        return false;
    }

    /** Advances the whole tree by the elapsed time; returns true if anything needs repainting. */
    public final boolean refreshTree(int elapsedMs) {

        // refreshTree does not clear dirty; only renderTree does.
        boolean changed = dirty;

        if (animate(elapsedMs)) {
            changed = true;
            invalidate();
        }

        if (children != null) {

            // Repaint for selection changes.

            for (int i = 0, len = children.size(); i < len; i++) {
                UiNode u = (UiNode) children.elementAt(i);
                // Every child is visited without short-circuiting, so all animations advance each
                // tick.
                if (u.refreshTree(elapsedMs)) {
                    changed = true;
                    invalidate();
                }
            }
        }

        return changed;
    }


    public boolean animate(int elapsedMs) {
        return false;
    }


    /** Offers the key event to this focused unit, then to its children,
        then to this unit again.  Returns the consuming action id, or -1.
    */
    public final int findFocusTarget(KeyEvent e) {

        if (!focused) {
            return -1;
        }

        int consume;

        // Order: this node's checkKeyAction, then children in order, then this node's
        // checkKeyRelease. Unfocused children return -1 at once.
        consume = checkKeyAction(e);

        if (consume == -1) {

            if (children != null) {
                for (int i = 0, len = children.size(); i < len; i++) {
                    UiNode u = (UiNode) children.elementAt(i);
                    if ((consume = u.findFocusTarget(e)) != -1) {
                        return consume;
                    }
                }
            }

            consume = checkKeyRelease(e);
        }

        if (consume != -1) {
            return consume;
        } else {
            return -1;
        }
    }

    /** Offers the key event to this focused unit and then to its children.
        Returns the consuming action id, or -1.
    */

    public final int findDefaultTarget(KeyEvent e) {

        if (!focused) {
            return -1;
        }

        int consume;

        // This node's checkKeyPress comes first, so it can take the key before any child.
        if ((consume = checkKeyPress(e)) != -1) {
            return consume;
        }

        if (children == null) {
            return -1;
        }

        // Try children.
        for (int i = 0, len = children.size(); i < len; i++) {
            UiNode u = (UiNode) children.elementAt(i);
            if ((consume = u.findDefaultTarget(e)) != -1) {
                return consume;
            }
        }

        return -1;
    }

}
