/*
 * Works out how many items a pick request may select: the request's own maximum, capped by the
 * system picker limit where that limit exists.
 */
package unnamed;

import android.os.Build;
import android.provider.MediaStore;

public abstract class PhotoPickerUtils {
    public static int getMaxPickableItems(PickerRequest request) {
        Long maxSelectionItem = request.maxItems;
        int sdk = Build.VERSION.SDK_INT;
        int limit;
        // The system limit only applies where the photo picker is available
        if (sdk < 33 && (sdk < 30 || SdkUtils.getExtensionVersion() < 2)) {
            limit = Integer.MAX_VALUE;
        } else {
            limit = MediaStore.getPickImagesMaxLimit();
        }
        // A null or larger request maximum yields the limit. Example: with a limit of 100, a
        // request for 5 returns 5 and a request for 500 returns 100.
        if (maxSelectionItem != null && maxSelectionItem < limit) {
            return Math.toIntExact(maxSelectionItem);
        }
        return limit;
    }
}
