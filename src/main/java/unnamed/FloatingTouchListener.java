/*
 * Touch listener whose kind picks the behavior: kind 0 treats each finger-up on a
 * FloatingWindowController as a tap, and any other kind passes the event to
 * FloatingWindowService.handleDragTouch.
 */
package unnamed;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cylevia.moondrop.moondrop_app.FloatingWindowService;

public final class FloatingTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public FloatingTouchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                FloatingWindowController controller = (FloatingWindowController) target;
                if (event.getAction() != 1) {
                    return false;
                }
                // A gap over 300 ms, or a negative one, clears tapArmed before onTap runs, so
                // onTap can tell whether this tap follows another within 300 ms; false is
                // returned, so the event is not consumed.
                long elapsed = SystemClock.uptimeMillis() - controller.lastTapTime;
                if (elapsed < 0L || elapsed > 300L) {
                    controller.tapArmed = false;
                }
                controller.onTap();
                controller.tapArmed = true;
                controller.lastTapTime = SystemClock.uptimeMillis();
                return false;
            default:
                return FloatingWindowService.handleDragTouch((FloatingWindowService) target, view, event);
        }
    }
}
