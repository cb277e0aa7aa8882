package unnamed;

/** Marks the local side of a binder interface (BinderStub). */
public interface StubInterface {
}
