package unnamed;

import java.util.Vector;

public final class TextLayout {

    private static LongList longStack = new LongList(32);

    public TextLayout() {
    }

    public static void popBounds(CanvasGraphics graphics) {
        int x = (int) (longStack.last() & 0xffffffffL);
        int y = (int) (longStack.last() >>> 32);
        longStack.removeAt(longStack.size - 1);
        int width = (int) (longStack.last() & 0xffffffffL);
        int height = (int) (longStack.last() >>> 32);
        longStack.removeAt(longStack.size - 1);
        graphics.setClip(x, y, width, height);
    }

    public static void pushBounds(CanvasGraphics graphics) {
        long h = ((long) graphics.getClipHeight() << 32) | ((long) graphics.getClipWidth() & 0xffffffffL);
        longStack.add(h);
        h = ((long) graphics.getClipY() << 32) | ((long) graphics.getClipX() & 0xffffffffL);
        longStack.add(h);
    }

    private static boolean isSpace(char c) {
        return c == ' ' ? true : false;
    }

    public static String[] wrapText(TextMetrics metrics, String text, int maxWidth, int maxLines, VideoFeed icons, boolean preserveNewlines) {
        if (metrics == null || text == null || maxWidth <= 0 || text.length() == 0) {
            return new String[0];
        }
        if (maxLines <= 0) {
            maxLines = Integer.MAX_VALUE;
        }
        int n = text.length();
        int[] widths = new int[n + 1];
        int total = 0;
        for (int i = 1; i <= n; i++) {
            char ch = text.charAt(i - 1);
            if (ch == '\u0001') {
                if (i < n) {
                    widths[i] = metrics.stringWidth(text.substring(i - 1, i + 1));
                    total += widths[i];
                    widths[++i] = 0;
                } else {
                    widths[i] = 0;
                }
            } else {
                widths[i] = metrics.charWidth(ch);
                total += widths[i];
            }
        }
        widths[0] = total;
        if (!preserveNewlines && widths[0] <= maxWidth) {
            return new String[]{text};
        }
        int breakIdx = -1;
        Vector lines = new Vector();
        int textLen = text.length();
        for (int i = 1; i < text.length(); i++) {
            if (BitmapFont.canBreakBetween(text.charAt(i - 1), text.charAt(i))) {
                breakIdx = i;
                break;
            }
        }
        if (preserveNewlines || (breakIdx >= 0 && lines.size() <= maxLines)) {
            int start = 0;
            int pos = 1;
            while (pos < widths.length) {
                int lineWidth = 0;
                boolean newline = false;
                while (pos < widths.length && (lineWidth + widths[pos] <= maxWidth || pos - 1 == start)) {
                    if (preserveNewlines && text.charAt(pos - 1) == '\n') {
                        newline = true;
                        pos++;
                        break;
                    }
                    lineWidth += widths[pos];
                    pos++;
                }
                int cutLen = newline && pos - 1 > start ? pos - 1 - 1 : pos - 1;
                String line = text.substring(start, cutLen);
                int i;
                for (i = pos - 1; i < textLen && isSpace(text.charAt(i)); i++)
                    ;

                if (!newline && i == pos - 1 && pos < widths.length) {
                    int cut = -1;
                    char nextCh = text.charAt(i);
                    if (BitmapFont.canBreakBetween(line.charAt(line.length() - 1), nextCh)) {
                        cut = line.length();
                    } else {
                        // Search backwards from the end of 'line' for a position that is a
                        // legal place to break from one character to the next.
                        for (cut = line.length() - 1; cut >= 1; --cut) {
                            if (BitmapFont.canBreakBetween(line.charAt(cut - 1), line.charAt(cut))) {
                                break;
                            }
                        }
                        if (cut < 1) {
                            cut = -1;
                        }
                    }

                    if (cut >= 0) {
                        i = start + cut;
                        line = text.substring(start, i);
                    }
                }
                while (line.length() > 0 && isSpace(line.charAt(line.length() - 1))) {
                    line = line.substring(0, line.length() - 1);
                }
                start = i;
                pos = start + 1;
                lines.addElement(line);
            }
        }
        if (!preserveNewlines && (breakIdx < 0 || lines.size() > maxLines)) {
            int start = 1;
            int pos = 0;
            lines.removeAllElements();
            while (start < widths.length) {
                int lineWidth = 0;
                while (start < widths.length && (lineWidth + widths[start] <= maxWidth || start - 1 == pos)) {
                    lineWidth += widths[start];
                    start++;
                }
                int cutLen = start - 1;
                String line = text.substring(pos, cutLen);
                int i = cutLen;
                for (; i < textLen && isSpace(text.charAt(i)); i++)
                    ;

                cutLen = i;
                pos = cutLen;
                start = pos + 1;
                lines.addElement(line);
            }

        }
        String result[] = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static void layoutText(CanvasGraphics graphics, TextMetrics font, String text, int x, int y, int out[], VideoFeed icons) {
        int width = 0;
        int height = font.getHeight();
        int startIdx = 0;
        int endIdx = text.length();
        if (graphics != null) {
            graphics.setPainter(font);
        }
        int marker;
        while ((marker = text.indexOf('\u0001', startIdx)) >= 0) {
            String seg = text.substring(startIdx, marker);
            if (graphics != null) {
                graphics.drawText(seg, x + width, y);
            }
            width += font.stringWidth(seg);
            if (marker + 1 < endIdx) {
                char c = text.charAt(marker + 1);
                if (icons.containsChar(c)) {
                    height = Math.max(height, icons.getIconHeight(c));
                    if (graphics != null) {
                        icons.drawChar(c, graphics, x + width, y + (height - icons.getIconHeight(c)) / 2);
                    }
                    width += icons.getIconWidth(c);
                }
            }
            startIdx = marker + 2;
        }
        if (startIdx < endIdx) {
            if (startIdx != 0) {
                text = text.substring(startIdx);
            }
            if (graphics != null) {
                graphics.drawText(text, x + width, y);
            }
            width += font.stringWidth(text);
        }
        out[0] = width;
        out[1] = height;
    }
}
