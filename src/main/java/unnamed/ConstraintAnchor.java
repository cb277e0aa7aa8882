/*
 * Names the points a constraint can attach to, plus NONE for no anchor.
 */
package unnamed;

public enum ConstraintAnchor {
   NONE,
   LEFT,
   TOP,
   RIGHT,
   BOTTOM,
   BASELINE,
   CENTER,
   CENTER_X,
   CENTER_Y;
}
