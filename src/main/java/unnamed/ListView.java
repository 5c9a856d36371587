package unnamed;

/** A scrollable list of items, each with an associated numeric value. */
public final class ListView extends UiNode {

    private ScrollWidget list;
    /**
     * Parallel to the list's children: entry i holds the value for child i.
     */
    private LongList values;
    private boolean circular;

    public final boolean canSelect() {
        return true;
    }

    private int getItemWidth() {
        // Leaves room for the scrollbar plus one pixel.
        return width - list.scrollbarWidth - 1;
    }

    /** Returns the value stored for the selected item. */
    public final int getSelectedValue() {
        // Narrowed from long; addItem stores only int values.
        return (int) values.get(list.getVisibleSelectedIndex());
    }

    public final int getSelectedIndex() {
        return list.getVisibleSelectedIndex();
    }

    public final int getItemCount() {
        return list.getChildCount();
    }

    public final void addItem(UiNode item, int value) {
        item.setWidth(getItemWidth());
        list.appendChild(item);
        values.add(value);
        // The first item is selected automatically, so a non-empty list always starts with a
        // selection.
        if (list.getChildCount() == 1) {
            selectIndex(0);
        }
    }

    public final void onBoundsChanged(int oldx, int oldy, int oldw, int oldh) {
        list.setBounds(0, 0, width, height);
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChild(i).setWidth(getItemWidth());
        }
        // Keeps the selected item in view after a resize.
        if (list.getSelectedLeaf() != null) {
            list.scrollToChild(list.getSelectedLeaf());
            list.syncScrollPosition();
        }
    }

    public final void selectIndex(int index) {
        // getVisibleSelectedIndex needs both the list and the child focused; otherwise it reports
        // -1.
        list.setFocused(true);
        list.setSelectedIndex(index);
        // The index must name an existing child, or getChild throws.
        UiNode c = list.getChild(index);
        c.setFocused(true);
        list.scrollToChild(c);
        list.syncScrollPosition();
    }

    public final void onFocusChanged(boolean focused) {
        list.setFocused(focused);
    }

    public final void reset() {
        list.refreshLayout();
        values.clear();
    }

    /**
     * Repeated key events are ignored. Returns -2 when a wrap consumed the key, the selected value
     * on action 7, and -1 otherwise.
     */
    public final int checkKeyAction(KeyEvent e) {
        if (!e.isRepeat()) {
            // move through menu.
            switch (e.action) {
                case 1: // wrap from the first item to the last
                    if (circular && list.getVisibleSelectedIndex() == 0) {
                        list.focusChild(list.getChild(list.getChildCount() - 1));
                        // -2 marks the key as consumed without producing a value.
                        return -2;
                    }
                    break;
                case 2: // wrap from the last item to the first
                    if (circular && list.getVisibleSelectedIndex() == list.getChildCount() - 1) {
                        list.selectFirstFocusable();
                        return -2;
                    }
                    break;
                case 7:
                    return getSelectedValue();
            }
        }
        return -1;
    }

    /** Creates a new list with the specified paramters.
        @param circular If true, the top and bottom transitions are set, making the list circular.
    */
    public ListView(int x, int y, int width, int height, boolean shouldAutoSize, boolean circular) {
        super(x, y, width, height);
        list = new ScrollWidget(0, 0, width, height, shouldAutoSize);
        addChild(list);
        values = new LongList();
        this.circular = circular;
    }

}
