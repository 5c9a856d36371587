/*
 * Draws eight 4-pixel squares spaced 14 pixels apart; the first frame squares are red and the rest
 * grey. animate advances frame every 250 ms through the values 0 to 8 and reports whether a redraw
 * is needed.
 */
package unnamed;

public final class ProgressDots extends UiNode
{

    private int tick;
    private int frame;

    public ProgressDots(int x, int y)
    {
        // Width 102 fits the row exactly: 7 gaps of 14 plus the last 4-pixel square.
        super(x, y, 102, 4);
    }

    public final void paint(CanvasGraphics g, int offsetX, int offsetY)
    {
        g.setColor(0xe32b24);
        for(int i = 0; i < 8; i++)
        {
            if(i >= frame)
                g.setColor(0x666666);
            g.fillRect(offsetX, offsetY, 4, 4);
            offsetX += 14;
        }

    }

    public final boolean animate(int msec)
    {
        tick += msec;
        boolean drawFrame = true;
        final int frame_time = 250;
        // For example, tick 2300 gives 2300 / 250 = 9 and 9 % 9 = 0, so all squares turn grey
        // again; frame 8 lights all eight.
        int currentFrame = tick / frame_time % 9;
        if(currentFrame != frame)
            frame = currentFrame;
        else
            drawFrame = false;
        // True only when the frame changed, so the caller repaints at most once every 250 ms.
        return drawFrame;
    }
}
