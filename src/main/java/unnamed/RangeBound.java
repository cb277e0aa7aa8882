/*
 * Orders the endpoints of a range, with shared infinite sentinels and an open/closed tie-break.
 */
package unnamed;

import java.io.Serializable;

public abstract class RangeBound implements Comparable<RangeBound>, Serializable {
    public final Comparable endpoint;

    public RangeBound(Comparable comparable) {
        this.endpoint = comparable;
    }

    /**
     * Bounds with equal endpoints are ordered by openness. Boolean.compare(true, false) is 1, so
     * an OpenRange at 5 sorts after a non-open bound at 5, and two bounds of the same kind at 5
     * compare as 0.
     */
    @Override
    public int compareTo(RangeBound otherBound) {
        // the infinite bounds are shared instances compared by identity
        if (otherBound == Bounds.negativeInfinity) {
            return 1;
        }
        if (otherBound == Bounds.positiveInfinity) {
            return -1;
        }
        int i = this.endpoint.compareTo(otherBound.endpoint);
        if (i != 0) {
            return i;
        }
        return Boolean.compare((this instanceof OpenRange), (otherBound instanceof OpenRange));
    }

    public abstract void describeAsLowerBound(StringBuilder sb);

    public abstract void describeAsUpperBound(StringBuilder sb);

    public Comparable getEndpoint() {
        return this.endpoint;
    }

    /**
     * Equality is defined as compareTo returning 0. Endpoints that cannot be compared with each
     * other raise ClassCastException, and that is reported as not equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof RangeBound)) {
            return false;
        }
        RangeBound rangeBound = (RangeBound) obj;
        try {
            if (compareTo(rangeBound) != 0) {
                return false;
            }
            return true;
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public abstract int hashCode();

    public abstract boolean isLessThan(Comparable comparable);
}
