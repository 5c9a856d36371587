/*
 * Label that wraps text over as many lines as its height fits, trimming single-line text to its
 * width.
 */
package unnamed;

public final class WrappedLabel extends UiNode {

    private WrappedText label;
    private TextMetrics font;
    private int maxLines;

    public WrappedLabel(int x, int y, int w, int h) {
        super(x, y, w, h);
        font = BitmapFont.getBoldWhiteFontAlt();
        // Each line takes font height plus 2, e.g. height 40 and font height 12 give 2; under one
        // line no label is made and setText does nothing.
        maxLines = h / (font.getHeight() + 2);
        if (maxLines > 0) {
            label = new WrappedText(0, 0, width, maxLines, font, "");
            addChild(label);
        }
    }

    public final void setText(String text) {
        if (label != null) {
            if (maxLines == 1) {
                // Single-line text is fitted to the width before it is set.
                text = Assert.fitText(text, font, width, false);
            }
            label.setText(text);
        }
    }
}
