package unnamed;

/** A three-argument function (Kotlin's Function3). */
public interface TriFunction extends kotlin.jvm.functions.Function3 {
}
