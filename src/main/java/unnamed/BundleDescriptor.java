package unnamed;

/** The descriptor of a bundle (BundleInfo). */
public interface BundleDescriptor {
}
