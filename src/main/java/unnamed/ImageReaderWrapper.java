package unnamed;

import android.media.ImageReader;

/** Wraps one ImageReader (ImageReaderFactory). */
public final class ImageReaderWrapper {
    public final ImageReader reader;

    public ImageReaderWrapper(ImageReader reader) {
        this.reader = reader;
    }
}
