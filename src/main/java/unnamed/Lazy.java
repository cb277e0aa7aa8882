package unnamed;

/** A value computed on first use (Kotlin's Lazy). */
public interface Lazy extends kotlin.Lazy<Object> {
}
