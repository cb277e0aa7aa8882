/*
 * Format that adds a support flag and a pixel area, and orders instances by that area through
 * compareTo.
 */
package unnamed;

public final class SizedFormat extends Format implements Comparable {
  public final int flag;
  public final int area;

  public SizedFormat(
      int width,
      Spec spec,
      int area,
      Config pixels,
      int compressionRatio) {
    super(width, spec, area);

    // flag is 1 when Bits.isSupported accepts compressionRatio under pixels.allowUnsupported, else
    // 0; getEligibility returns it unchanged.
    this.flag = Bits.isSupported(compressionRatio, pixels.allowUnsupported) ? 1 : 0;

    Dimensions dim = this.dimensions;
    int _width = dim.width;
    int _height;
    int _area = -1;

    // The area stays -1 while either side is unknown.
    if (_width != -1) {
      _height = dim.height;
      if (_height != -1) {
        _area = _width * _height;
      }
    }

    // A 1920 by 1080 frame gives 2073600; an unknown side leaves -1, which compareTo sorts before
    // any known area.
    this.area = _area;
  }

  @Override
  public final int getEligibility() {
    return this.flag;
  }

  @Override
  public final boolean isCompatible(Format other) {
    SizedFormat sized = (SizedFormat) other;
    return false;
  }

  @Override
  public final int compareTo(Object o) {
    SizedFormat other = (SizedFormat) o;
    return Integer.compare(this.area, other.area);
  }
}
