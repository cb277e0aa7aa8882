/*
 * Creates an Android ImageReader with the given size, format and buffer count, and wraps it in
 * ImageReaderWrapper.
 */
package unnamed;

import android.media.ImageReader;

public abstract class ImageReaderFactory {
    public static ImageReaderWrapper createImageReader(int width, int height, int format, int maxImages) {
        ImageReader imageReader = ImageReader.newInstance(width, height, format, maxImages);
        return new ImageReaderWrapper(imageReader);
    }
}
