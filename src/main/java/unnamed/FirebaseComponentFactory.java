/*
 * Object factory whose componentId, fixed at construction, chooses which service create builds
 * from the container. The qualifier is used in every branch, either as the key for the executor
 * lookup or as an argument passed to the registrar helpers.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.perf.FirebasePerfRegistrar;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

import java.util.concurrent.Executor;

public final class FirebaseComponentFactory implements ObjectFactory {
    public final int componentId;
    public final QualifiedType qualifier;

    public FirebaseComponentFactory(QualifiedType q, int classIndex) {
        this.componentId = classIndex;
        this.qualifier = q;
    }

    @Override
    public final Object create(ServiceContainer container) {
        // Id 0 builds a ContextService here, id 1 defers to FirebasePerfRegistrar.b, and every
        // other id, negatives included, falls to RemoteConfigRegistrar.a.
        switch (this.componentId) {
            case 0: {
                // The container must be a ScopedContainer, or this cast throws ClassCastException.
                ScopedContainer scoped = (ScopedContainer) container;
                // The executor argument is whatever the container holds under the qualifier, so
                // the qualifier must name an Executor binding.
                return new ContextService((Context) scoped.get(Context.class), ((AppHandle) scoped.get(AppHandle.class)).getKey(), scoped.setProviderOf(QualifiedType.of(StringDecoder.class)), scoped.providerOf(ServiceDependency.class), (Executor) scoped.getQualified(this.qualifier));
            }
            case 1: {
                return FirebasePerfRegistrar.b(this.qualifier, (ScopedContainer) container);
            }
            default: {
                return RemoteConfigRegistrar.a(this.qualifier, (ScopedContainer) container);
            }
        }
    }
}
