/*
 * Presents an ordered list of child yk4 timelines as a single yk4 by translating indices and uids.
 * Subclasses supply the mappings between a child index and its timeline, its first window and
 * period offsets, and its uid. Each override here finds the owning child, calls the same method on
 * it with a local index, then shifts the answer back by the child's offset. Period and window uids
 * are wrapped as a Pair of the child uid and the child's own uid, and b and g unwrap that Pair
 * again. Navigation moves between children in natural order or, with shuffle on, in the order held
 * by shuffleOrder, skipping children whose p() is true.
 */
package unnamed;

import android.util.Pair;

import java.util.Objects;

public abstract class ConcatenatedTimeline extends yk4 {

    public static final int ZERO;

    static {
        ZERO = 0;
    }

    public final int periodCount;
    /**
     * Used as a two-way map: b lists child indices in shuffled play order, and c gives each
     * child's position within b, as getNextChildIndex reads them.
     */
    public final y54 shuffleOrder;

    public ConcatenatedTimeline(y54 shuffleOrder) {
        this.shuffleOrder = shuffleOrder;
        // periodCount is taken from the shuffle order's length and is used below as the number of
        // children, both for the empty check and to find the last child in natural order.
        this.periodCount = shuffleOrder.b.length;
    }

    public abstract yk4 getTimelineByChildIndex(int childIndex);

    public abstract int getFirstWindowIndexByChildIndex(int childIndex);

    public abstract int getFirstPeriodIndexByChildIndex(int childIndex);

    public abstract int getChildIndexByWindowIndex(int windowIndex);

    public abstract int getChildIndexByPeriodIndex(int periodIndex);

    public abstract int getChildIndexByChildUid(Object childUid);

    public abstract Object getChildUidByChildIndex(int childIndex);

    /**
     * Returns the next window index across the whole concatenation, or -1. Example: windowIndex 7
     * in a child whose first window is 5 asks the child about local index 2; if the child answers
     * 3, the result is 5 + 3 = 8. If it answers -1, following children whose p() is true are
     * skipped and the first usable one contributes its first window through a(). With no child
     * left, repeat mode 2 wraps to this timeline's own a().
     */
    @Override
    public final int e(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
        int childIndex = this.getChildIndexByWindowIndex(windowIndex);
        int firstWindowIndex = this.getFirstWindowIndexByChildIndex(childIndex);
        // repeat mode 2 wraps around the whole sequence, so the child is asked without it
        int nextWindowIndexInChild = this.getTimelineByChildIndex(childIndex).e(windowIndex - firstWindowIndex, repeatMode == 2 ? 0 : repeatMode, shuffleModeEnabled);
        if (nextWindowIndexInChild != -1) {
            return firstWindowIndex + nextWindowIndexInChild;
        }
        int nextChildIndex = this.getNextChildIndex(childIndex, shuffleModeEnabled);
        while (nextChildIndex != -1 && this.getTimelineByChildIndex(nextChildIndex).p()) {
            nextChildIndex = this.getNextChildIndex(nextChildIndex, shuffleModeEnabled);
        }
        if (nextChildIndex != -1) {
            int firstWindowIndex2 = this.getFirstWindowIndexByChildIndex(nextChildIndex);
            return firstWindowIndex2 + this.getTimelineByChildIndex(nextChildIndex).a(shuffleModeEnabled);
        }
        if (repeatMode == 2) {
            return this.a(shuffleModeEnabled);
        }
        return -1;
    }

    /**
     * Mirror of e, walking backwards: the child's k is tried first, then earlier children not
     * marked by p() supply their last window through c(), and repeat mode 2 wraps to this
     * timeline's c().
     */
    @Override
    public final int k(int windowIndex, int repeatMode, boolean shuffleModeEnabled) {
        int childIndex = this.getChildIndexByWindowIndex(windowIndex);
        int firstWindowIndex = this.getFirstWindowIndexByChildIndex(childIndex);
        int previousWindowIndexInChild = this.getTimelineByChildIndex(childIndex).k(windowIndex - firstWindowIndex, repeatMode == 2 ? 0 : repeatMode, shuffleModeEnabled);
        if (previousWindowIndexInChild != -1) {
            return firstWindowIndex + previousWindowIndexInChild;
        }
        int previousChildIndex = this.getPreviousChildIndex(childIndex, shuffleModeEnabled);
        while (previousChildIndex != -1 && this.getTimelineByChildIndex(previousChildIndex).p()) {
            previousChildIndex = this.getPreviousChildIndex(previousChildIndex, shuffleModeEnabled);
        }
        if (previousChildIndex != -1) {
            int firstWindowIndex2 = this.getFirstWindowIndexByChildIndex(previousChildIndex);
            return firstWindowIndex2 + this.getTimelineByChildIndex(previousChildIndex).c(shuffleModeEnabled);
        }
        if (repeatMode == 2) {
            return this.c(shuffleModeEnabled);
        }
        return -1;
    }

    /**
     * Last window index: starts from the last child in the chosen order and walks backwards past
     * children whose p() is true. Returns -1 when there are no children or every one is skipped,
     * otherwise the child's first window offset plus the child's own c().
     */
    @Override
    public final int c(boolean shuffleModeEnabled) {
        if (this.periodCount == 0) {
            return -1;
        }
        int childIndex;
        if (shuffleModeEnabled) {
            childIndex = this.shuffleOrder.b.length > 0 ? this.shuffleOrder.b[this.shuffleOrder.b.length - 1] : -1;
        } else {
            childIndex = this.periodCount - 1;
        }
        while (this.getTimelineByChildIndex(childIndex).p()) {
            childIndex = this.getPreviousChildIndex(childIndex, shuffleModeEnabled);
            if (childIndex == -1) {
                return -1;
            }
        }
        int firstWindowIndex = this.getFirstWindowIndexByChildIndex(childIndex);
        return firstWindowIndex + this.getTimelineByChildIndex(childIndex).c(shuffleModeEnabled);
    }

    /**
     * Counterpart of c for the first window: starts at the first child in shuffle or natural order
     * and moves forward past children whose p() is true, returning -1 if none remain.
     */
    @Override
    public final int a(boolean shuffleModeEnabled) {
        if (this.periodCount == 0) {
            return -1;
        }
        int childIndex;
        if (shuffleModeEnabled) {
            childIndex = this.shuffleOrder.b.length > 0 ? this.shuffleOrder.b[0] : -1;
        } else {
            childIndex = 0;
        }
        while (this.getTimelineByChildIndex(childIndex).p()) {
            childIndex = this.getNextChildIndex(childIndex, shuffleModeEnabled);
            if (childIndex == -1) {
                return -1;
            }
        }
        int firstWindowIndex = this.getFirstWindowIndexByChildIndex(childIndex);
        return firstWindowIndex + this.getTimelineByChildIndex(childIndex).a(shuffleModeEnabled);
    }

    /**
     * Fills period from the owning child using the local period index, then moves its windowIndex
     * into the concatenated space. Example: a child starting at period 4 and window 2 gets
     * periodIndex 6 as local period 2, and a child windowIndex of 1 becomes 3.
     */
    @Override
    public final ListStore f(int periodIndex, ListStore period, boolean setIds) {
        int childIndex = this.getChildIndexByPeriodIndex(periodIndex);
        int firstWindowIndex = this.getFirstWindowIndexByChildIndex(childIndex);
        int firstPeriodIndex = this.getFirstPeriodIndexByChildIndex(childIndex);
        this.getTimelineByChildIndex(childIndex).f(periodIndex - firstPeriodIndex, period, setIds);
        period.windowIndex += firstWindowIndex;
        if (setIds) {
            Object childUid = this.getChildUidByChildIndex(childIndex);
            // When setIds is true the child must have set a uid; a null one throws
            // NullPointerException here instead of being wrapped.
            Object periodUid = Objects.requireNonNull(period.uid);
            period.uid = Pair.create(childUid, periodUid);
        }
        return period;
    }

    /**
     * Looks up a period by a uid built as in f or l. The cast throws ClassCastException for any
     * non-Pair uid; the first half selects the child and the second half goes to that child. The
     * period's uid is then reset to the full Pair so it matches what f stores with setIds.
     */
    @Override
    public final ListStore g(Object periodUid, ListStore period) {
        Object childUid = ((Pair<?, ?>) periodUid).first;
        Object periodUidInChild = ((Pair<?, ?>) periodUid).second;
        int childIndex = this.getChildIndexByChildUid(childUid);
        int firstWindowIndex = this.getFirstWindowIndexByChildIndex(childIndex);
        this.getTimelineByChildIndex(childIndex).g(periodUidInChild, period);
        period.windowIndex += firstWindowIndex;
        period.uid = periodUid;
        return period;
    }

    /**
     * Index of the period with this uid, or -1. Non-Pair uids, unknown child uids and uids the
     * child does not know all give -1 rather than throwing, unlike g.
     */
    @Override
    public final int b(Object uid) {
        if (!(uid instanceof Pair)) {
            return -1;
        }
        Object childUid = ((Pair<?, ?>) uid).first;
        Object periodUidInChild = ((Pair<?, ?>) uid).second;
        int childIndex = this.getChildIndexByChildUid(childUid);
        if (childIndex == -1) {
            return -1;
        }
        int periodIndexInChild = this.getTimelineByChildIndex(childIndex).b(periodUidInChild);
        if (periodIndexInChild == -1) {
            return -1;
        }
        int firstPeriodIndex = this.getFirstPeriodIndexByChildIndex(childIndex);
        return firstPeriodIndex + periodIndexInChild;
    }

    /**
     * Builds the Pair uid that b accepts back: the child uid paired with the child's own uid for
     * the local period index.
     */
    @Override
    public final Object l(int periodIndex) {
        int childIndex = this.getChildIndexByPeriodIndex(periodIndex);
        int firstPeriodIndex = this.getFirstPeriodIndexByChildIndex(childIndex);
        Object periodUidInChild = this.getTimelineByChildIndex(childIndex).l(periodIndex - firstPeriodIndex);
        return Pair.create(this.getChildUidByChildIndex(childIndex), periodUidInChild);
    }

    /**
     * Fills window from the owning child, then rewrites its uid and shifts firstPeriodIndex and
     * lastPeriodIndex by the child's first period index so both refer to concatenated periods.
     */
    @Override
    public final Queue2 m(int windowIndex, Queue2 window, long defaultPositionProjectionUs) {
        int childIndex = this.getChildIndexByWindowIndex(windowIndex);
        int firstWindowIndex = this.getFirstWindowIndexByChildIndex(childIndex);
        int firstPeriodIndex = this.getFirstPeriodIndexByChildIndex(childIndex);
        this.getTimelineByChildIndex(childIndex).m(windowIndex - firstWindowIndex, window, defaultPositionProjectionUs);
        Object childUid = this.getChildUidByChildIndex(childIndex);
        // The comparison is by reference: only a window uid that is exactly Queue2.PLACEHOLDER
        // leaves the bare child uid, and any other uid is paired with the child uid.
        if (Queue2.PLACEHOLDER != window.uid) {
            childUid = Pair.create(childUid, window.uid);
        }
        window.uid = childUid;
        window.firstPeriodIndex += firstPeriodIndex;
        window.lastPeriodIndex += firstPeriodIndex;
        return window;
    }

    /**
     * Child after childIndex, or -1 at the end. With shuffle on, c gives the child's shuffled
     * position and b gives the child at the next position. Example: b = [2, 0, 1] and c = [1, 2,
     * 0]; child 0 sits at position 1, so the next child is b[2] = 1, and child 1 at position 2 has
     * no successor.
     */
    public final int getNextChildIndex(int childIndex, boolean shuffleModeEnabled) {
        if (shuffleModeEnabled) {
            int shuffledIndex = this.shuffleOrder.c[childIndex] + 1;
            return shuffledIndex < this.shuffleOrder.b.length ? this.shuffleOrder.b[shuffledIndex] : -1;
        }
        return childIndex < this.periodCount - 1 ? childIndex + 1 : -1;
    }

    /**
     * Same walk in reverse: position c[childIndex] - 1 in b, or childIndex - 1 without shuffle,
     * and -1 before the first child. With the example above, the child before 0 is b[0] = 2.
     */
    public final int getPreviousChildIndex(int childIndex, boolean shuffleModeEnabled) {
        if (shuffleModeEnabled) {
            int shuffledIndex = this.shuffleOrder.c[childIndex] - 1;
            return shuffledIndex >= 0 ? this.shuffleOrder.b[shuffledIndex] : -1;
        }
        return childIndex > 0 ? childIndex - 1 : -1;
    }
}
