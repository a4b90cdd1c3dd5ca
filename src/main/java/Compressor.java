/**
 * Decoder for payloads that the server flags as compressed (reply frame flag byte 0, see
 * NetworkClient.readPacket) and for the packed map data of world-map pages (PageController.load).
 *
 * Format (a small LZ77 variant, as the server writes it):
 * <pre>
 * i32  original length (big-endian)
 * then tokens until that many bytes are produced:
 *   u8 c, c &lt; 0x80:  c + 1 literal bytes follow (1..128)
 *   u8 c, c &gt;= 0x80: copy (c &amp; 0x7F) + 3 bytes (3..130) from u16 distance bytes back
 *                     (distance 1..65535; the copy may overlap what it writes, which makes runs)
 * </pre>
 * Plain CLDC 1.1 code: no java.util.zip.
 */
public final class Compressor
{
    /** The most output a single input byte can stand for (a 3-byte reference copying 130 bytes). */
    private static final int MAX_RATIO = 44;

    /** Returns the decoded bytes, or null when the data is not in this format. */
    public static byte[] decompress(final byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }
        try {
            final int size = (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
            if (size < 0 || size / MAX_RATIO > data.length) {
                return null;
            }
            final byte[] out = new byte[size];
            int in = 4;
            int pos = 0;
            while (pos < size) {
                final int c = data[in++] & 0xFF;
                if (c < 0x80) {
                    final int n = c + 1;
                    System.arraycopy(data, in, out, pos, n);
                    in += n;
                    pos += n;
                }
                else {
                    final int n = (c & 0x7F) + 3;
                    final int distance = (data[in] & 0xFF) << 8 | (data[in + 1] & 0xFF);
                    in += 2;
                    if (distance == 0) {
                        return null;
                    }
                    int from = pos - distance;
                    for (int i = 0; i < n; ++i) {
                        out[pos++] = out[from++];
                    }
                }
            }
            return out;
        }
        catch (Exception ex) {
            return null;
        }
    }
}
