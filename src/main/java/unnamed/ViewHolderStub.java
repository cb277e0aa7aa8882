/*
 * Final subclass of ViewHolderStubBase that declares no members of its own.
 */
package unnamed;

public final class ViewHolderStub extends ViewHolderStubBase {
}
