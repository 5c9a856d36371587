/*
 * Check box that draws one of four icons picked by focus and checked state.
 */
package unnamed;

public final class IconButton extends CheckBox {

    public IconButton(int x, int y, int width, int height, TextMetrics normalFont, TextMetrics selectedFont, String label) {
        super(x, y, width, height, normalFont, selectedFont, label);
    }

    public final void paint(CanvasGraphics g, int x, int y, int iconWidth) {
        VideoFeed icon;

        // Icons: focused unchecked 31, focused checked 32, unfocused checked 30, unfocused
        // unchecked 29.
        if (focused) {
            if (!checked) {
                icon = VideoFeed.getIcon(31);
            } else {
                icon = VideoFeed.getIcon(32);
            }
        } else if (checked) {
            icon = VideoFeed.getIcon(30);
        } else {
            icon = VideoFeed.getIcon(29);
        }
        g.drawImage(icon, x, y);
    }
}
