/*
 * Function-reference object that turns a three-argument call into ValueCollector.emit(value,
 * continuation). It is shared through INSTANCE.
 */
package unnamed;

public final class FlowEmitAdapter extends FunctionReferenceBase implements TriFunction {
    public static final FlowEmitAdapter INSTANCE = new FlowEmitAdapter(3, ValueCollector.class, "emit", "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);

    @Override
    public final Object invoke(Object collector, Object value, Object continuation) {
        // Throws ClassCastException if the first argument is not a ValueCollector or the third is
        // not a Continuation.
        return ((ValueCollector) collector).emit(value, (kotlin.coroutines.Continuation) continuation);
    }

    public FlowEmitAdapter(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
