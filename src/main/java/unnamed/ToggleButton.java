/*
 * A button that always paints a dark background and adds more only in the active state: a clipped,
 * centered image with side borders and an outline colored by the pressed flag, or a plain outline
 * when no image is set. Its state is active, disabled or pressed; the constructor, setImage and
 * setEnabledState(true) make it active, press makes it pressed.
 */
package unnamed;

public final class ToggleButton extends UiNode {

    private static final int S_ACTIVE = 1;
    private static final int S_DISABLED = 2;
    private static final int S_PRESSED = 3;

    public boolean pressed;
    /**
     * Starts at -1, but every constructor shown sets it to active.
     */
    private int state = -1;
    private VideoFeed image;

    public final void setImage(VideoFeed image) {
        state = S_ACTIVE;
        this.image = image;
    }

    public final void paint(CanvasGraphics g, int absx, int absy) {
        // dark background behind the button
        g.setColor(0x444444);
        g.fillRect(absx, absy, width, height);

        switch (state) {
            case S_ACTIVE:
                if (image != null) {
                    TextLayout.pushBounds(g);
                    // Shifting by half the size difference centers the image: a 60-wide image on a
                    // 40-wide button starts 10 pixels left of absx and the clip trims both
                    // overflowing edges equally.
                    g.setClip(absx, absy, width, height);
                    // center the image on the button
                    int dx = absx - (image.getWidth() - width) / 2;
                    int dy = absy - (image.getImageHeight() - height) / 2;
                    g.drawImage(image, dx, dy);
                    TextLayout.popBounds(g);

                    // draw border
                    g.fillRect(absx, absy, 2, height);
                    // Both side borders use whatever color is current after the image is drawn and
                    // the bounds are restored.
                    g.fillRect(absx + width - 2, absy, 2, height);

                    if (pressed) {
                        g.setColor(0xFFFFFF);
                    } else {
                        g.setColor(0);
                    }
                    g.drawRect(absx + 2, absy, width - 4, height);
                } else {
                    g.setColor(0xFFDF8C);
                    g.drawRect(absx + 2, absy, width - 4, height);
                }
                break;
            // Disabled and pressed buttons show only the background.
            default:
                break;
        }
    }

    public final boolean isActive() {
        // True only after press(); the pressed field is separate and affects only the outline
        // color.
        return (state == S_PRESSED);
    }

    /**
     @param active If false, no longer clickable.
     That is, disable the control.
     */
    public final void setEnabledState(boolean active) {
        state = active ? S_ACTIVE : S_DISABLED;
    }

    public ToggleButton(int x, int y, int width, int height) {
        super(x, y, width, height);
        state = S_ACTIVE;
    }

    public final void press() {
        state = S_PRESSED;
    }
}
