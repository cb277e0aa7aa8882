package unnamed;

import android.net.Uri;

/** Where a media source is: its uri (DataSpec). */
public final class MediaLocation {
    public Uri uri;
}
