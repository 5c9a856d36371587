/*
 * Form-encodes text through its UTF-8 bytes and joins name-value pairs into an
 * application/x-www-form-urlencoded body.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/** URL (form) encoding of UTF-8 text: search words, ClientLogin form, upload title. */
public final class UrlEncoder {

    public static byte[] toUtf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is unsupported, the platform's default charset is used instead, so
            // non-ASCII text may encode differently.
            return text.getBytes();
        }
    }

    /**
     * Letters, digits and "-_.*" are kept, a space becomes '+', and every other byte becomes %XX.
     * For example, "a b&é" gives "a+b%26%C3%A9".
     */
    public static String encode(String text) {
        byte[] bytes = toUtf8(text);
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking makes the byte 0-255, so c >> 4 and c & 15 both index the 16 hex digits.
            int c = bytes[i] & 0xff;
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.*".indexOf(c) >= 0) {
                out.append((char) c);
            } else if (c == ' ') {
                out.append('+');
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return out.toString();
    }

    public static String encodeForm(String[][] pairs) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) {
                out.append('&');
            }
            // Each pair is {name, value}, and both sides are encoded, so '=' or '&' inside them
            // cannot split the body.
            out.append(encode(pairs[i][0])).append('=').append(encode(pairs[i][1]));
        }
        return out.toString();
    }
}
