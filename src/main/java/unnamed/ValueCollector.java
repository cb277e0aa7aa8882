package unnamed;

/** A flow collector (kotlinx.coroutines' FlowCollector): emit takes each value. */
public interface ValueCollector extends kotlinx.coroutines.flow.FlowCollector {
}
