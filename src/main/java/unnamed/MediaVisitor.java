/*
 * Two hooks for reading a source, one through a MediaExtractor, which may throw IOException.
 */
package unnamed;

import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public interface MediaVisitor {

    void extractFrom(MediaExtractor extractor, Object source) throws IOException;

    void retrieveFrom(MediaMetadataRetriever retriever, Object source);
}
