package unnamed;

import android.os.Build;
import android.os.ext.SdkExtensions;

/** SDK extension level (the photo picker's: the R extension). */
public final class SdkUtils {
    private SdkUtils() {
    }

    public static int getExtensionVersion() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R);
    }
}
