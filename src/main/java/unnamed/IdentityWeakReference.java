/*
 * Weak reference that compares by the identity of its referent. It stores the identity hash up
 * front, so the hash stays the same after the referent is cleared and the reference can still be
 * found in hash-based collections.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class IdentityWeakReference extends WeakReference {

    public final int identityHash;

    public IdentityWeakReference(Object obj, ReferenceQueue referenceQueue) {
        super(obj, referenceQueue);
        identityHash = System.identityHashCode(obj);
    }

    public final boolean equals(Object obj) {
        final Object referenced = this.get();
        if (referenced == null) {
            // Once cleared, a reference equals only itself.
            return obj == this;
        }
        if (obj instanceof IdentityWeakReference) {
            return ((IdentityWeakReference) obj).get() == referenced;
        }
        return false;
    }

    public final int hashCode() {
        return identityHash;
    }
}
