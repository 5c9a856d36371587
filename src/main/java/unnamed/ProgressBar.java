/*
 * Bar that outlines its bounds and fills a left part sized from a 0 to 100 percentage.
 */
package unnamed;

public final class ProgressBar extends UiNode {

    private int fillWidth;

    public ProgressBar(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    public final void paint(CanvasGraphics g, int originX, int originY) {
        g.setColor(14887716);
        g.drawRect(originX, originY, super.width, super.height);
        g.fillRect(originX, originY, fillWidth, super.height);
    }

    public final void reset() {
        fillWidth = 0;
    }

    public final void setPercent(int percent) {
        Assert.check(percent >= 0 && percent <= 100);
        // Integer scaling, e.g. width 150 at 40 percent fills 60 pixels.
        fillWidth = (percent * super.width) / 100;
    }
}
