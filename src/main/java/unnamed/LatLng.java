/*
 * An immutable latitude and longitude pair, checked on construction to lie within -90 to 90 and
 * -180 to 180, inclusive. Two instances are equal only when they have the same class and both
 * floats compare equal with ==.
 */
package unnamed;

public final class LatLng implements LocationEntry {
    public final float latitude;
    public final float longitude;

    public LatLng(float latitude, float longitude) {
        // NaN fails every comparison, so NaN coordinates are rejected along with out-of-range ones
        // such as latitude 90.5.
        boolean valid = latitude >= -90.0f && latitude <= 90.0f && longitude >= -180.0f && longitude <= 180.0f;
        Assertions.checkArgument(valid, "Invalid latitude or longitude");
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || LatLng.class != obj.getClass()) {
            return false;
        }
        LatLng latLng = (LatLng) obj;
        if (this.latitude == latLng.latitude && this.longitude == latLng.longitude) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Works out to 31 times (527 plus the latitude hash), plus the longitude hash.
        return Float.valueOf(this.longitude).hashCode() + ((Float.valueOf(this.latitude).hashCode() + 527) * 31);
    }

    @Override
    public final String toString() {
        return "xyz: latitude=" + this.latitude + ", longitude=" + this.longitude;
    }
}
