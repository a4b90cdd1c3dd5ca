/*
 * Reads a classpath resource fully into a byte array and returns null when the resource is missing
 * or reading fails; a stream that was opened is closed on every path.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;


public final class ResourceReader {
    public static byte[] readResource(String url) {
        byte[] temp = null;
        InputStream in = null;
        try {
            in = ResourceReader.class.getResourceAsStream(url);
            if (in == null) {
                return null;
            }

            // available() is only an estimate: read to the end
            ByteArrayOutputStream out = new ByteArrayOutputStream(in.available());
            temp = new byte[1024];
            // Copies in 1024-byte chunks until read reports the end of the stream.
            for (int n; (n = in.read(temp)) > 0;) {
                out.write(temp, 0, n);
            }
            temp = out.toByteArray();
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (Exception e) {
            }
        }

        return temp;
    }
}
