import java.io.ByteArrayOutputStream;

/**
 * Custom UTF-8 string encoder. Converts a Java String to a UTF-8 byte array.
 */
public final class Utf8Encoder {

    /**
     * Encodes a Java string into a UTF-8 byte array.
     * @param str the string to encode
     * @return the UTF-8 encoded byte array, or null on error
     */
    public static final byte[] encodeUtf8(String str) {
        int code;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            // A null str throws here and the method returns null.
            for (int i = 0, length = str.length(); i < length; i++) {
                code = str.charAt(i);
                // a surrogate pair is one character of four bytes
                if (code >= 0xD800 && code < 0xDC00 && i + 1 < length) {
                    // Subtraction binds tighter than the shift. For example, D83D DE00 gives
                    // 0x1F600, which is written as F0 9F 98 80. A high surrogate in the last
                    // position is not combined and is written as three bytes.
                    code = 0x10000 + (code - 0xD800 << 10) + (str.charAt(++i) - 0xDC00);
                }
                // Worked examples for each range: U+00E9 gives C3 A9, and U+4E2D gives E4 B8 AD.
                // Values of 0x110000 and above match no branch and write nothing.
                if ((code >= 0) && (code < 128)) {
                    buffer.write((byte) code);
                } else if ((code > 127) && (code < 2048)) {
                    buffer.write((byte) (0xC0 | (code >>> 6 & 0x1F)));
                    buffer.write((byte) (0x80 | (code & 0x3F)));
                } else if ((code > 2047) && (code < 65536)) {
                    buffer.write((byte) (0xE0 | (code >>> 12 & 0xF)));
                    buffer.write((byte) (0x80 | (code >>> 6 & 0x3F)));
                    buffer.write((byte) (0x80 | (code & 0x3F)));
                } else if ((code > 65535) && (code < 1114112)) {
                    buffer.write((byte) (0xF0 | (code >>> 18 & 0x7)));
                    buffer.write((byte) (0x80 | (code >>> 12 & 0x3F)));
                    buffer.write((byte) (0x80 | (code >>> 6 & 0x3F)));
                    buffer.write((byte) (0x80 | (code & 0x3F)));
                }
            }
            buffer.flush();
            return buffer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                buffer.close();
            } catch (Exception e) {
            }
        }
    }
}
