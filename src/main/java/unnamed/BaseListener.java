package unnamed;

/** Marks a function type (Kotlin's Function). */
public interface BaseListener extends kotlin.Function<Object> {
}
