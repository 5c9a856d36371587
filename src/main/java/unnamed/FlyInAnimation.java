/*
 * Plays a timed sequence in which a 100x64 thumbnail appears, flies to the center of a target
 * rectangle, then turns into a white-outlined black box that grows to the target before filling it
 * black. animate(dt) advances a phase counter from 1 to 7 with elapsed milliseconds, and paint
 * draws the box for phases 5 and 6. centerTarget recomputes the thumbnail's destination from
 * toRect whenever the target or the node's bounds change. animate returns false only once phase 7
 * is reached, which isFinished also reports.
 */
package unnamed;

public final class FlyInAnimation extends UiNode {

    public ThumbnailWidget image;
    private int phase;
    private int targetY;
    /**
     * Displacement from start to target, fixed when startAnimation runs; later target changes do
     * not update it.
     */
    private int deltaY;
    private int elapsed;
    private Rect currentRect;
    private Rect fromRect;
    private int startX;
    private int startY;
    private int targetX;
    private int deltaX;
    private Rect toRect;

    public final void setTargetBounds(int x, int y, int w, int h) {
        toRect = new Rect(x, y, w, h);
        centerTarget();
    }

    public final void onBoundsChanged(int oldx, int oldy, int oldw, int oldh) {
        centerTarget();
    }

    public FlyInAnimation(int x, int y, int w, int h) {
        super(x, y, w, h);
        image = new ThumbnailWidget(0, 0, 100, 64);
        phase = 1;
        image.setBorderColor(0xffffff);
        addChild(image);
        currentRect = new Rect();
        toRect = new Rect();
        centerTarget();
    }

    public final void startAnimation(VideoFeed img, int x, int y) {
        image.thumbnail = img;
        startX = x;
        startY = y;
        // Uses the target centered by the last centerTarget call.
        deltaY = targetY - startY;
        deltaX = targetX - startX;
        image.setX(startX);
        image.setY(startY);
        image.setWidth(100);
        image.setHeight(64);
        image.setVisible(true);
        phase = 1;
    }

    public final void paint(CanvasGraphics g, int originX, int originY) {
        if (phase == 5) {
            g.setColor(0);
            g.fillRect(originX + currentRect.x, originY + currentRect.y, currentRect.width, currentRect.height);
            g.setColor(0xffffff);
            g.drawRect(originX + currentRect.x, originY + currentRect.y, currentRect.width, currentRect.height);
        } else if (phase == 6) {
            g.setColor(0);
            g.fillRect(originX + toRect.x, originY + toRect.y, toRect.width, toRect.height);
        }
    }

    public final boolean animate(int dt) {
        if (phase == 7) {
            return false;
        }
        // Time accumulates before the phase checks; phase 1 discards it so the 800 ms pause starts
        // clean.
        elapsed += dt;
        if (phase == 1) {
            elapsed = 0;
            phase = 2;
            return true;
        }
        if (phase == 2) {
            if (elapsed > 800) {
                elapsed = 0;
                phase = 3;
                return true;
            }
        } else if (phase == 3) {
            // Quadratic ease-in reaching the full distance at 500 ms, e.g. deltaY 200 at 250 ms
            // gives 62500*200/250000 = 50.
            int dyAccum = ((elapsed * elapsed) * deltaY) / 250000;
            int dxAccum = ((elapsed * elapsed) * deltaX) / 250000;
            int newY = startY + dyAccum;
            int newX = startX + dxAccum;
            // Snaps once within 4 pixels of the vertical distance; a vertical travel under 4
            // pixels snaps on the first frame.
            if (Math.abs(dyAccum) > Math.abs(deltaY) - 4) {
                image.setY(targetY);
                image.setX(targetX);
                elapsed = 0;
                phase = 4;
            } else {
                image.setY(newY);
                image.setX(newX);
            }
            return true;
        }
        if (phase == 4) {
            if (elapsed > 250) {
                image.setVisible(false);
                elapsed = 0;
                // The box starts at the thumbnail's final place and size.
                currentRect.y = image.y;
                currentRect.x = image.x;
                currentRect.height = 64;
                currentRect.width = 100;
                fromRect = new Rect(currentRect.x, currentRect.y, currentRect.width, currentRect.height);
                phase = 5;
                return true;
            }
            return true;
        }
        if (phase == 5) {
            if (elapsed >= 500) {
                elapsed = 0;
                phase = 6;
                return true;
            }
            // Growth is linear over 500 ms and half of it goes to each side, e.g. 100 to 200 wide
            // at 250 ms gives dw 50, x moved left 25.
            int dw = ((toRect.width - fromRect.width) * elapsed) / 500;
            int dh = ((toRect.height - fromRect.height) * elapsed) / 500;
            currentRect.x = fromRect.x - dw / 2;
            currentRect.width = fromRect.width + dw;
            currentRect.y = fromRect.y - dh / 2;
            currentRect.height = fromRect.height + dh;
        } else if (phase == 6) {
            if (elapsed >= 300) {
                phase = 7;
                return true;
            }
            return true;
        }
        return true;
    }

    public final boolean isFinished() {
        return phase == 7;
    }

    private void centerTarget() {
        // Centers the 100x64 thumbnail in toRect, e.g. a 240-wide target gives targetX = toRect.x
        // + 70.
        targetX = toRect.x + (toRect.width - 100) / 2;
        targetY = toRect.y + (toRect.height - 64) / 2;
    }
}
