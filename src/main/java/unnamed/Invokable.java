package unnamed;

/** A one-argument function (Kotlin's Function1). */
public interface Invokable extends kotlin.jvm.functions.Function1 {
}
