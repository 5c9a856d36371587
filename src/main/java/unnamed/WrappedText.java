/*
 * A text node that breaks its text into lines and sizes itself to them. In single-line mode the
 * width follows the text; in any other mode Assert.wrapText breaks the text at the current width.
 * Height is always the line count times the line height, and a width change re-wraps when the mode
 * is above single-line. paint draws the lines top to bottom with the chosen alignment, stopping at
 * the node's bottom edge.
 */
package unnamed;

public class WrappedText extends UiNode {

    private static final int SINGLE_LINE = 1;

    /**
     * 1 means one line sized to the text; other values are passed unchanged to Assert.wrapText.
     */
    private int wrapMode;
    private int lineHeight; // line to line distance
    public TextMetrics font;
    public String text;
    public String[] lines; // Linebroken text
    public int color = 0xff000000;
    public int alignment;

    public final void drawText(CanvasGraphics g, String s, int x, int y) {
        font.drawString(g, s, x, y);
    }

    public final void setWrapMode(int m) {
        wrapMode = m;
        // Re-runs the wrap on the current text so the new mode takes effect; setText ignores a
        // null text.
        setText(text);
    }

    public final void onBoundsChanged(int oldx, int oldy, int oldw, int oldh) {
        // Re-wrap text to new size if its width has changed.
        if (width != oldw) {
            // Single-line text sets its own width from the string in setText, so a width change
            // from outside does not re-break it.
            if (wrapMode > SINGLE_LINE) {
                setText(text);
            }
        }
    }

    public String toString() {

        // Shows only the first line.
        if (lines.length > 0) {
            return "TW[" + lines[0] + "]";
        } else {
            return "TW[]";
        }
    }

    /** Returns the maximum width any line of text uses. */
    public final int getMaxLineWidth() {
        int maxWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            int lineWidth = font.stringWidth(lines[i]);
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }
        return maxWidth;
    }

    public void paint(CanvasGraphics g, int absx, int absy) {

        // Draw clipped text
        int maxy = absy + height;

        // Render clipped lines

        int fontColor = font.getColor();
        // The font's own color is saved and restored at the end, so later drawing with the same
        // TextMetrics keeps its previous color.
        font.setColor(color);
        g.setColor(color);
        // Lines past the bottom edge are skipped: with height 30 and lineHeight 12, lines start at
        // 0, 12 and 24, so three are drawn.
        for (int i = 0, y = absy; i < lines.length && y < maxy; i++, y += lineHeight) {

            // Deal with horizontal alignment: 1 centered, 2 right, otherwise left.
            int x;
            switch (alignment) {
                case 1:
                    // Centered: on a width of 100, a 40-pixel line starts at absx + 50 - 20 = absx
                    // + 30.
                    x = absx + (width >> 1) - (font.stringWidth(lines[i]) >> 1);
                    break;
                case 2:
                    // Right-aligned: the line ends exactly at the right edge.
                    x = absx + width - font.stringWidth(lines[i]);
                    break;
                default:
                    x = absx;
                    break;
            }

            // Drawing on screen
            if (i == 0) {
                switch (alignment) {
                    case 0:
                        drawText(g, lines[i], x + 0, y);
                        break;
                    default:
                        drawText(g, lines[i], x, y);
                }
            } else {
                drawText(g, lines[i], x, y);
            }

        }
        font.setColor(fontColor);
    }

    /** Changes the displayed text. */
    public final void setText(String newText) {
        if (newText == null) {
            return;
        }
        text = newText;

        if (wrapMode == SINGLE_LINE) {

            boolean ellipsize = false;

            // Cut off text which doesn't fit in width.
            if (ellipsize) {
                int maxw = width;
                if (font.stringWidth(newText) > maxw) {
                    maxw -= font.stringWidth("...");
                    for (int i = 2; i < newText.length(); i++) {
                        if (font.measureString(newText, 0, i) > maxw) {
                            newText = newText.substring(0, i - 1) + "...";
                            break;
                        }
                    }
                }
            }

            // The width is set to the string's measured width, which also fires onBoundsChanged;
            // in this mode that does not re-wrap.
            int w = font.stringWidth(newText);
            lines = new String[]{newText,};
            setWidth(w);
        } else {
            // Wraps at the current width, so the width must be set before the text.
            lines = Assert.wrapText(width, wrapMode, font, newText, 0, true);
        }
        // Three lines at lineHeight 12 give a height of 36. setHeight only notifies on change, so
        // invalidate still schedules a repaint when the size stays the same.
        setHeight(lines.length * lineHeight);
        invalidate();
    }

    public WrappedText(int x, int y, TextMetrics font, String string) {
        // Starts single-line, sized to the string's width and one line of the font's height.
        super(x, y, font.stringWidth(string), font.getHeight());
        this.text = string;
        this.lines = new String[]{string};
        this.font = font;
        this.wrapMode = SINGLE_LINE;
        this.lineHeight = font.getHeight();
        this.alignment = 0;
    }

    /** Creates a new wrapped text from given text */
    public WrappedText(int x, int y, int width, TextMetrics font, String string) {
        // setHeight below runs before font and wrapMode are assigned; this works because only the
        // height changes, so onBoundsChanged does not re-wrap.
        super(x, y, width, 0);  // set height=0 as dummy to be updated

        this.text = string;
        // Integer.MAX_VALUE is used as the wrap mode both here and when setText re-wraps later.
        this.lines = Assert.wrapText(width, Integer.MAX_VALUE, font, string, 0,
                true);
        setHeight(lines.length * font.getHeight());

        this.font = font;
        this.wrapMode = Integer.MAX_VALUE;
        this.lineHeight = font.getHeight();
        this.alignment = 0;
    }

    public WrappedText(int x, int y, int width, int wrapMode, TextMetrics font, String string) {
        super(x, y, width, 0);  // set height=0 as dummy to be updated

        this.text = string;
        this.lines = Assert.wrapText(width, wrapMode, font, string, 0,
                true);
        setHeight(lines.length * font.getHeight());

        this.font = font;
        this.wrapMode = wrapMode;
        this.lineHeight = font.getHeight();
        this.alignment = 0;
    }
}
