/*
 * Callback that supplies the point at a given index of a PointSet.
 */
package unnamed;

import android.graphics.PointF;

public interface PointProvider
{
    PointF getPoint(final PointSet source, final int index);
}
