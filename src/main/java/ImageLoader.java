/*
 * Loads an image from the application's resources, adding a leading slash when it is absent, and
 * returns null after printing the trace if loading fails.
 */
import javax.microedition.lcdui.Image;

public final class ImageLoader {
    public static final Image loadImage(String imageUrl) {
        try {
            if ( !imageUrl.startsWith("/")) {
                imageUrl = "/" + imageUrl;
            }
            return Image.createImage(imageUrl);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
