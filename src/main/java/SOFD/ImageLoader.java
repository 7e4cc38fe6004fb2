/*
 * Wraps the MIDP Image factories to load resources under /SOFD, decode byte ranges, or create
 * blank images.
 */
package SOFD;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    public static Image loadImage(String filename) throws IOException {
        // Names with or without a leading slash resolve to the same /SOFD path.
        return Image.createImage(GameHost.resolvePath(filename));
    }

    public static Image createImageFromBytes(byte[] imageData, int imageOffset, int imageLength) {
        return Image.createImage(imageData, imageOffset, imageLength);
    }

    public static Image createBlankImage( int w, int h ) {
        return Image.createImage(w, h);
    }
}
