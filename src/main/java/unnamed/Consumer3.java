package unnamed;

/** A one-argument callback (androidx.core's Consumer). */
public interface Consumer3 extends androidx.core.util.Consumer {
}
