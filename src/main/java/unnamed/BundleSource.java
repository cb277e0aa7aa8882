package unnamed;

/** Where a bundle comes from (BundleInfo). */
public interface BundleSource {
}
