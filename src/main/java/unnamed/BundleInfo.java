/*
 * Immutable holder that pairs a bundle descriptor with its source and an int index, all fixed in
 * the constructor.
 */
package unnamed;

public final class BundleInfo {

  public final BundleDescriptor descriptor;

  public final BundleSource provider;

  public final int index;

  public BundleInfo(BundleDescriptor descriptor, BundleSource tableProvider, int dummyValue) {
    this.descriptor = descriptor;
    this.provider = tableProvider;
    this.index = dummyValue;
  }
}
