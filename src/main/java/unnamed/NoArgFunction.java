package unnamed;

/** A function without arguments (Kotlin's Function0). */
public interface NoArgFunction extends kotlin.jvm.functions.Function0 {
}
