package unnamed;

/** Provides the instances of one class (ClassRegistry). */
public interface InstanceProvider {
}
