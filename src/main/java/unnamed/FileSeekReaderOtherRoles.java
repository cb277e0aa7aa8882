package unnamed;

import android.util.Log;
import android.view.animation.BaseInterpolator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView smooth-scroll role of FileSeekReader, moved here unchanged apart from the class
 * name. It calls members of RecyclerView that the served library does not have under these names,
 * and nothing in the app runs it, so this file stays out of the build.
 */
public final class FileSeekReaderOtherRoles {
    public int duration;
    public boolean isPng;
    public int limit;
    public Object source;
    public int targetPosition;
    public int totalLength;
    public int position;

    /**
     * A targetPosition of 0 or more is consumed once and takes priority. Otherwise a flagged
     * update is sent with totalLength, limit, duration and the interpolator in source.
     */
    public void runSmoothScroll(RecyclerView recyclerView) {
        int i = this.targetPosition;
        if (i >= 0) {
            this.targetPosition = -1;
            recyclerView.P(i);
            this.isPng = false;
            return;
        }
        if (this.isPng) {
            BaseInterpolator baseInterpolator = (BaseInterpolator) this.source;
            if (baseInterpolator != null && this.duration < 1) {
                Logger2.error("If you provide an interpolator, you must set a positive duration");
                // Returns before clearing isPng, so the update is checked again on the next call.
                return;
            }
            if (this.duration < 1) {
                Logger2.error("Scroll duration must be a positive number");
                return;
            }
            recyclerView.r0.c(this.totalLength, this.limit, this.duration, baseInterpolator);
            // Counts consecutive flagged updates and warns above 10. A call with nothing pending
            // resets the count.
            this.position++;
            if (this.position > 10) {
                Log.e("RecyclerView", "Smooth Scroll action is being updated too frequently. Make sure you are not changing it unless necessary");
            }
            this.isPng = false;
            return;
        }
        this.position = 0;
    }
}
