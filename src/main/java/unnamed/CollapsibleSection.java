/*
 * Draws a black panel holding an icon row with a title, a content row that shows only when
 * expanded, and, if requested, a second icon with a subtitle, with the visible rows stacked and
 * centered vertically. layout() sets horizontal positions and the content bounds, then calls
 * setExpanded, which hides or shows the content row and redoes every vertical position. paint
 * draws the two icons at the offsets those methods leave in contentTop and the content bounds.
 * Layout is rerun on construction and on every bounds change.
 */
package unnamed;

public final class CollapsibleSection extends UiNode {

    private boolean expanded;
    private IconRow content;
    private VideoFeed icon;
    private WrappedText title;
    private boolean hasSubtitle;
    private int contentTop;
    private WrappedText subtitle;
    private VideoFeed subIcon;

    public final void onBoundsChanged(int oldx, int oldy, int oldw, int oldh) {
        layout();
    }

    private void layout() {
        // This first pass assumes the content row is visible; setExpanded at the end recomputes
        // the top for the real state.
        int itemCount = hasSubtitle ? 3 : 2;
        computeTop(itemCount);
        int textX = 14 + icon.getWidth() + 10;
        title.setX(textX);
        title.setY(contentTop + 10);
        content.setBounds(10, contentTop + icon.getImageHeight() + 20, width - 14, icon.getImageHeight());
        if (hasSubtitle) {
            subtitle.setX(textX);
            subtitle.setY(content.getBottom() + 20 + 10);
        }
        // Reapplies the current state so contentTop and y positions match whether the content row
        // is shown.
        setExpanded(expanded);
    }

    public final void setExpanded(boolean flag) {
        expanded = flag;
        content.setVisible(flag);
        // Visible rows: 3 when expanded with a subtitle, 2 when exactly one of the two holds, 1
        // for a collapsed section without a subtitle.
        int itemCount = !expanded || !hasSubtitle ? (expanded || hasSubtitle ? 2 : 1) : 3;
        computeTop(itemCount);
        title.setY(contentTop + 10);
        int y = contentTop + icon.getImageHeight() + 20;
        if (expanded) {
            content.setY(y);
            // The subtitle starts 30 pixels below the content row, or directly at the row after
            // the title when collapsed.
            y = content.getBottom() + 20 + 10;
        }
        if (hasSubtitle) {
            subtitle.setY(y);
        }
    }

    public CollapsibleSection(int x, int y, int w, int h, boolean hasSub) {
        super(x, y, w, h);
        hasSubtitle = hasSub;
        icon = VideoFeed.getIcon(18);
        title = new WrappedText(0, 0, BitmapFont.getPlayIconFont(), ReportLabels.replayHint);
        addChild(title);
        content = new IconRow(0, 0, width - 14, icon.getImageHeight());
        addChild(content);
        if (hasSubtitle) {
            subIcon = VideoFeed.getIcon(19);
            subtitle = new WrappedText(0, 0, BitmapFont.getKeypadFont(), ReportLabels.shareHint);
            addChild(subtitle);
        }
        layout();
    }

    public final void paint(CanvasGraphics g, int originX, int originY) {
        g.setColor(0);
        g.fillRect(originX, originY, width, height);
        g.drawImage(icon, originX + 14, originY + contentTop);
        if (hasSubtitle) {
            // The subtitle icon sits one 20-pixel gap below the content row when expanded,
            // otherwise one gap below the title row.
            int subY = expanded ? originY + content.getBottom() + 20 : originY + contentTop + icon.getImageHeight() + 20;
            g.drawImage(subIcon, originX + 14, subY);
        }
    }

    private void computeTop(int itemCount) {
        // Rows are icon-high with 20-pixel gaps, e.g. icon height 24 and 3 rows give 112; in a
        // 200-high section contentTop is (200-112)/2 = 44.
        int contentHeight = (itemCount * icon.getImageHeight()) + ((itemCount - 1) * 20);
        contentTop = (height - contentHeight) / 2;
    }
}
