/*
 * Lists three encoding kinds: default, signed and fixed.
 */
package unnamed;

public enum EncodingType {
    DEFAULT,
    SIGNED,
    FIXED,
}
