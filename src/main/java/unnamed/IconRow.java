/*
 * Paints a black row with an icon at its left edge and a one-line label to the icon's right, both
 * centred vertically. The constructor computes the offsets, and `onBoundsChanged` recomputes them
 * so the row stays centred after a resize.
 */
package unnamed;

public final class IconRow extends UiNode {
    private VideoFeed icon;
    private WrappedText label;
    private int iconOffsetY;

    public final void paint(CanvasGraphics g, int startX, int startY) {
        g.setColor(0);
        g.fillRect(startX, startY, this.width, this.height);
        g.drawImage(icon, startX + 4, startY + iconOffsetY);
    }
    
    public IconRow(int initialX, int initialY, int initialWidth, int initialHeight) {
        super(initialX, initialY, initialWidth, initialHeight);
        this.icon = VideoFeed.getIcon(20);
        // Centres the icon vertically; for example, a height of 30 and an icon height of 20 give
        // an offset of 5.
        this.iconOffsetY = (initialHeight - this.icon.getImageHeight()) / 2;
        // The label starts after a 4 px margin, the icon width and a 10 px gap.
        int labelX = 4 + this.icon.getWidth();
        labelX += 10;
        int labelY = (initialHeight - BitmapFont.getKeypadBoldWhiteFont().getHeight()) / 2;
        this.label = new WrappedText(labelX, labelY, initialWidth - labelX, 1, BitmapFont.getKeypadBoldWhiteFont(), ReportLabels.relatedHint);
        this.addChild(this.label);
    }
    
    public final void onBoundsChanged(int oldx, int oldy, int oldw,
            int oldh) {
        // Uses the same arithmetic as the constructor, with the new height. The label keeps its
        // own height.
        this.iconOffsetY = (this.height - this.icon.getImageHeight()) / 2;
        int labelX = 4 + this.icon.getWidth();
        labelX += 10;
        int labelY = (this.height - BitmapFont.getKeypadBoldWhiteFont().getHeight()) / 2;
        this.label.setBounds(labelX, labelY, this.width - labelX, this.label.height);
    }
}
