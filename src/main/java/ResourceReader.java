import java.io.InputStream;


public final class ResourceReader {
    public static byte[] readResource(String url) {
        byte[] temp = null;
        try {
            InputStream in = new Object().getClass().getResourceAsStream(url);
            if (in == null) {
                return null;
            }

            temp = new byte[in.available()];
            in.read(temp);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return temp;
    }
}
