/*
 * Pairs a time-ordered heap with a time-keyed map, so pollEvent can discard events older than a
 * request and return the one stamped exactly at its time.
 */
package unnamed;

import android.util.LongSparseArray;
import android.view.MotionEvent;

import java.util.PriorityQueue;

public final class MotionEventQueue {
  public static MotionEventQueue instance;
  public final LongSparseArray<MotionEvent> eventsByTime = new LongSparseArray<>();
  public final PriorityQueue<Long> timestamps = new PriorityQueue<>();


  public final MotionEvent pollEvent(MotionEventRequest request) {
    long time = request.eventTime;

    while (!this.timestamps.isEmpty() && this.timestamps.peek() < time) {
      this.eventsByTime.remove(this.timestamps.poll());
    }

    if (!this.timestamps.isEmpty() && this.timestamps.peek() == time) {
      this.timestamps.poll();
    }

    MotionEvent event = this.eventsByTime.get(time);
    this.eventsByTime.remove(time);
    // Null when no event has that time; with 10, 20 and 30 queued, a request for 20 drops 10,
    // returns 20 and keeps 30.
    return event;
  }
}
