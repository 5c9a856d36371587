/*
 * Static helpers that keep no state. The check methods only print a message through System.out and
 * never throw, so execution always goes on past a failed check. The rest read, skip and close
 * streams, decode bytes to text, fit text to a width, and paint gradients as one-pixel strips.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Static helpers: assertions that only log (some callers pass the failure
 * condition), streams, text fitting and small drawing helpers.
 */
public class Assert {

	public static void log(Object message) {
		System.out.println(message);
	}

	/**
	 * All the check helpers end here: a false condition only logs "check failed: " plus the
	 * message.
	 */
	public static void check(String message, boolean condition) {
		if (!condition) {
			log("check failed: " + message);
		}
	}

	public static void check(boolean condition) {
		check("", condition);
	}

	public static void assertFalse(boolean condition) {
		check("", !condition);
	}

	public static void assertNull(Object value) {
		check("expected null", value == null);
	}

	public static void checkNotNull(String message, Object value) {
		check(message, value != null);
	}

	public static void checkNotNull(Object value) {
		check("null", value != null);
	}

	public static void assertEquals(long expected, long actual) {
		check(expected + " != " + actual, expected == actual);
	}

	public static void checkEquals(String message, int expected, int actual) {
		check(message, expected == actual);
	}

	public static void fail(String message) {
		check(message, false);
	}

	public static void requireValue(String value) {
		check("missing value", value != null);
	}

	public static void checkChild(UiNode parent, UiNode child) {
		check("not a child", child != null);
	}

	/**
	 * Each pass clears the lowest set bit, so the loop runs once per set bit; for 0b1011 it makes
	 * three passes and returns 3.
	 */
	public static int bitCount(int bits) {
		int count = 0;
		for (; bits != 0; bits &= bits - 1) {
			++count;
		}
		return count;
	}

	public static long parseLong(String text) {
		return Long.parseLong(text);
	}

	public static String convertText(String text) {
		return text;
	}

	public static void runLoader(Assert loader) {
	}

	public static void closeQuietly(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Gathers the whole stream in 1024-byte reads until read returns zero or less; closing the
	 * stream is left to the caller.
	 */
	public static byte[] readFully(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void discard(InputStream in) throws IOException {
		byte[] buffer = new byte[256];
		while (in.read(buffer) > 0) {
		}
	}

	public static void skip(DataInput in, int count) throws IOException {
		in.skipBytes(count);
	}

	public static String decodeText(byte[] data, int offset, int length, boolean utf8) {
		try {
			// Where UTF-8 is not supported, the bytes are decoded with the platform's default
			// encoding instead of failing.
			return utf8 ? new String(data, offset, length, "UTF-8") : new String(data, offset, length);
		} catch (UnsupportedEncodingException e) {
			return new String(data, offset, length);
		}
	}

	/**
	 * Null text, or text that already fits, comes back unchanged. Otherwise characters are dropped
	 * from the end until the prefix plus "..." fits, and if nothing fits the result is "..."
	 * alone.
	 */
	public static String fitText(String text, TextMetrics font, int maxWidth, boolean keepEnd) {
		if (text == null || font.stringWidth(text) <= maxWidth) {
			return text;
		}
		int end = text.length();
		while (end > 0 && font.stringWidth(text.substring(0, end)) + font.stringWidth("...") > maxWidth) {
			--end;
		}
		return text.substring(0, end) + "...";
	}

	public static String[] wrapText(int width, int maxLines, TextMetrics font, String text, int unused, boolean preserveNewlines) {
		return TextLayout.wrapText(font, text, width, maxLines, null, preserveNewlines);
	}

	public static void drawHighlight(CanvasGraphics g, int x, int y, int width, int height) {
		fillVerticalGradient(g, 0xFF6666, 0xCC0000, x, y, width, height);
	}

	/**
	 * Paints one one-pixel row per line, each row's colour blended from top to bottom; the last
	 * row uses step height-1, so it stops just short of the bottom colour.
	 */
	public static void fillVerticalGradient(CanvasGraphics g, int top, int bottom, int x, int y, int width, int height) {
		for (int i = 0; i < height; ++i) {
			g.setColor(blend(top, bottom, i, height));
			g.fillRect(x, y + i, width, 1);
		}
	}

	public static void fillHorizontalGradient(CanvasGraphics g, int left, int right, int x, int y, int width, int height) {
		for (int i = 0; i < width; ++i) {
			g.setColor(blend(left, right, i, width));
			g.fillRect(x + i, y, 1, height);
		}
	}

	/**
	 * Blends blue, green and red on their own, at shifts 0, 8 and 16, and drops any bits above 24.
	 * For red going from 0xFF to 0xCC at step 5 of 10: 255 + (-51*5)/10 = 255 - 25 = 230.
	 */
	private static int blend(int from, int to, int step, int steps) {
		int color = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			int a = from >> shift & 0xFF;
			int b = to >> shift & 0xFF;
			color |= a + (b - a) * step / steps << shift;
		}
		return color;
	}

	/** Moves a 24.8 fixed point value towards its target, a step per elapsed frame time. */
	public static int ease(int current, int target, int elapsedMs) {
		// The share of the gap covered is elapsedMs*8/256, capped at all of it, so 16 ms covers
		// half and 32 ms or more covers everything. Going from 0 to 2560 in 16 ms: step = 2560*128
		// >> 8 = 1280.
		int step = (target - current) * Math.min(256, Math.max(elapsedMs, 1) * 8) >> 8;
		// Snaps to the target once less than one whole unit (256) is left, or once the step rounds
		// to zero, so the value cannot creep toward the target forever.
		if (step == 0 || Math.abs(target - current) < 256) {
			return target;
		}
		return current + step;
	}
}
