/*
 * Two ways of expressing a size: as a percentage, or in pixels.
 */
package unnamed;

public enum SizeUnit {
    PERCENT,
    PIXELS
}
