/*
 * Immutable rectangle given by its lower-left and upper-right latitude and longitude corners, with
 * equals, hashCode and toString over all four values.
 */
package unnamed;

public final class GeographicBounds {
    public final double lowerLeftLatitude;
    public final double lowerLeftLongitude;
    public final double upperRightLatitude;
    public final double upperRightLongitude;

    /**
     * Nothing checks that the lower-left corner actually lies below and to the left of the
     * upper-right corner, or that the values are valid coordinates.
     */
    public GeographicBounds(double lowerLeftLatitude, double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
        this.lowerLeftLatitude = lowerLeftLatitude;
        this.lowerLeftLongitude = lowerLeftLongitude;
        this.upperRightLatitude = upperRightLatitude;
        this.upperRightLongitude = upperRightLongitude;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof GeographicBounds)) {
            return false;
        }

        GeographicBounds that = (GeographicBounds) obj;
        // Double.compare instead of == makes NaN equal to NaN and keeps 0.0 and -0.0 distinct,
        // which matches the bit-based Double.hashCode used below.
        if (Double.compare(this.lowerLeftLatitude, that.lowerLeftLatitude) != 0) {
            return false;
        }

        if (Double.compare(this.lowerLeftLongitude, that.lowerLeftLongitude) != 0) {
            return false;
        }

        if (Double.compare(this.upperRightLatitude, that.upperRightLatitude) != 0) {
            return false;
        }

        return Double.compare(this.upperRightLongitude, that.upperRightLongitude) == 0;
    }

    public int hashCode() {
        // Folds the four coordinates in field order with multiplier 31; values that equals treats
        // as the same always give the same hash.
        int result = Double.hashCode(this.lowerLeftLatitude);
        result = (result * 31) + Double.hashCode(this.lowerLeftLongitude);
        result = (result * 31) + Double.hashCode(this.upperRightLatitude);
        return (result * 31) + Double.hashCode(this.upperRightLongitude);
    }

    public String toString() {
        // All four coordinates are printed in constructor order using Java's default double
        // formatting.
        return "GeographicBounds(lowerLeftLatitude=" + this.lowerLeftLatitude + ", lowerLeftLongitude=" + this.lowerLeftLongitude + 
               ", upperRightLatitude=" + this.upperRightLatitude + ", upperRightLongitude=" + this.upperRightLongitude + ")";
    }
}
