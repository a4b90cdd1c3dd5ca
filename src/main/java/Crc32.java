/**
 * Computes the common CRC-32 (reflected polynomial 0xEDB88320, initial value and final XOR of all
 * ones) over data[start..end), building a 256-entry lookup table on first use and keeping it in a
 * static field until a null array releases it.
 */
public final class Crc32 {

    private static int[] crcTable;


    // a null array releases the lookup table
    public static int computeCrc(byte[] data, int start, int end) {
        if (data == null) {
            crcTable = null;
            return 0;
        }

        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    if ((c & 1) == 1) {
                        c = 0xEDB88320 ^ (c >>> 1);
                    }
                    else {
                        c = c >>> 1;
                    }
                }
                crcTable[n] = c;
            }
        }

        // The register is a long holding only 32 low bits, so the signed shift acts as an unsigned
        // one; the final cast returns those bits as an int, which is negative when the top bit is
        // set.
        long crc = 0xFFFFFFFFL;

        for (int n = start; n < end; n++) {
            crc = (crcTable[(int) ((crc ^ data[n]) & 0xFF)] & 0xFFFFFFFFL) ^ (crc >> 8);
        }
        crc = crc ^ 0xFFFFFFFFL;

        return (int) crc;
    }
}
