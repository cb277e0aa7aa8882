/*
 * Two precision levels, reduced and precise.
 */
package unnamed;

public enum Precision {
   reduced,
   precise
}
