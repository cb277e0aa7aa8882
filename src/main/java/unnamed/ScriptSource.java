package unnamed;

/** A script source that DelegateHolder holds. */
public interface ScriptSource {
}
