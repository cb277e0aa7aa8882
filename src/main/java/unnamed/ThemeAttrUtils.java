/*
 * Reads one theme attribute from a fixed framework style and returns its resource id, or -1 if
 * that style does not define it.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;

public abstract class ThemeAttrUtils {
    public static int resolveResourceId(final Context context, final int themeAttr) {
        TypedArray themeAttrRes = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{themeAttr});
        int resourceId = themeAttrRes.getResourceId(0, -1);
        themeAttrRes.recycle();
        return resourceId;
    }
}
