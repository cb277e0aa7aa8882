/*
 * Three phases, declared in the order NONE, START, END.
 */
package unnamed;

public enum AnimationPhase {
  NONE, START, END
}
