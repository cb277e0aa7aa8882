/*
 * Adapts a ProducerSink to ValueCollector by sending each emitted value to the sink. The
 * suspension marker passes back unchanged, while any other result becomes UnitValue.
 */
package unnamed;

public final class FlowCollectorAdapter implements ValueCollector {
    public final ValueSink delegate;

    public FlowCollectorAdapter(ProducerSink producerSink) {
        this.delegate = producerSink;
    }

    @Override
    public final Object emit(Object value, ResumeHandle continuation) {
        Object result = this.delegate.send(continuation, value);
        return result == CoroutineState.COROUTINE_SUSPENDED ? result : UnitValue.INSTANCE;
    }
}
