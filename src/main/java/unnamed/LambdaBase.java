package unnamed;

/** Base of a lambda of the given arity (Kotlin's Lambda). */
public abstract class LambdaBase extends kotlin.jvm.internal.Lambda<Object> {
    public LambdaBase(int arity) {
        super(arity);
    }
}
