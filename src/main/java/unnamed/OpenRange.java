/*
 * Range endpoint that prints as "(x" when used as a lower bound and "x]" when used as an upper
 * bound, and as "/x\" from toString.
 */
package unnamed;

public final class OpenRange extends RangeBound {
    public OpenRange(Comparable comparable) {
        super(comparable);
    }

    @Override
    public final void describeAsLowerBound(StringBuilder builder) {
        builder.append('(');
        builder.append(this.endpoint);
    }

    @Override
    public final void describeAsUpperBound(StringBuilder builder) {
        builder.append(this.endpoint);
        builder.append(']');
    }

    @Override
    public final boolean isLessThan(Comparable comparable) {
        int marker = BoundSupport.marker;
        // True only when the endpoint sorts strictly before the given value, so an equal value
        // gives false.
        return this.endpoint.compareTo(comparable) < 0;
    }

    @Override
    public final int hashCode() {
        // Uses the bitwise complement of the endpoint's hash.
        return ~this.endpoint.hashCode();
    }

    @Override
    public final String toString() {
        return "/" + this.endpoint + "\\";
    }
}
