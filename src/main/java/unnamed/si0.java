package unnamed;

/** A failed BaseMessage write. */
public class si0 extends java.io.IOException {
}
