/*
 * String helpers: a null-or-empty test, a split on one character, and a join that reverses it.
 */
package unnamed;

public final class StringUtil {
	static {
		new Boolean(true);
		new Boolean(false);
	}

	public static boolean isEmpty(final String str) {
		return str == null || str.length() == 0;
	}

	public static String[] split(final String target, final char sep) {
		// A first pass counts separators to size the array. "a,,b" with ',' has 2, giving "a", ""
		// and "b". Empty parts are kept, and a string without the separator gives one element.
		int count = 0;
		Assert.checkNotNull("split target should not be null", target);
		int length = target.length();
		int i = target.indexOf(sep, 0);
		while (i != -1 && i < length) {
			++count;
			if (i >= 0) {
				++i;
			}
			i = target.indexOf(sep, i);
		}
		final String[] array = new String[count + 1];
		int start = 0;
		int part = 0;
		while (part < count) {
			final int end = target.indexOf(sep, start);
			array[part++] = target.substring(start, end);
			start = end + 1;
		}
		array[count] = target.substring(start);
		return array;
	}

	public static String join(final String[] target, final char sep) {
		Assert.checkNotNull("join target should not be null", target);
		// Zero elements give the empty string; a single element is returned as it is.
		switch (target.length) {
		case 0: {
			return "";
		}
		case 1: {
			return target[0];
		}
		default: {
			final StringBuffer sb = new StringBuffer();
			for (int i = 0; i < target.length; ++i) {
				if (i != 0) {
					sb.append(sep);
				}
				sb.append(target[i]);
			}
			return sb.toString();
		}
		}
	}
}
