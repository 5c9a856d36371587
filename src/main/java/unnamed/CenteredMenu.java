/*
 * Draws wrapped text with each line centred across the node's width. layoutLines wraps the text
 * through the parent class and stores an x offset for each line, which paint adds to dx. Until
 * layoutLines has run, offsets is null and every line starts at dx.
 */
package unnamed;

public final class CenteredMenu extends WrappedText {
    public int[] offsets;
    public TextMetrics font;

    public CenteredMenu(int x, int y, int w, TextMetrics font, String text) {
        super(x, y, w, font, text);
        this.font = font;
    }

    public CenteredMenu(int x, int y, int w, int maxLines, TextMetrics font, String text) {
        super(x, y, w, maxLines, font, text);
        this.font = font;
    }

    public final void paint(CanvasGraphics cg, int dx, int dy) {
        int lineY = dy;
        dy += this.height;
        String[] lines = this.lines;
        if(lines != null) {
            // Stops after the last line, or once the next line would start at or below the node's
            // bottom edge (dy plus height).
            for(int index = 0; index < lines.length && lineY < dy; ++index) {
                int lineX = dx;
                if(this.offsets != null) {
                    lineX = dx + this.offsets[index];
                }

                this.font.drawString(cg, lines[index], lineX, lineY);
                lineY += this.font.getHeight();
            }
        }

    }

    public final void layoutLines(String text) {
        super.setText(text);
        String[] lines = this.lines;
        this.offsets = new int[lines.length];

        for(int index = 0; index < lines.length; ++index) {
            String line = lines[index];
            int lineWidth = this.font.stringWidth(line);
            // Example: a width of 100 and a 41-pixel line give (100-41)/2 = 29. A line wider than
            // the node gets a negative offset.
            int offset = (this.width - lineWidth) / 2;
            this.offsets[index] = offset;
        }

    }
}
