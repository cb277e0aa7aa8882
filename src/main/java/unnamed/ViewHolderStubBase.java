package unnamed;

/** Base of ViewHolderStub. */
public abstract class ViewHolderStubBase {
}
