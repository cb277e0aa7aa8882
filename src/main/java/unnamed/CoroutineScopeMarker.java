package unnamed;

/** A continuation (Kotlin's Continuation). */
public interface CoroutineScopeMarker extends kotlin.coroutines.Continuation {
}
