/*
 * Function reference that, when invoked with a permission-result listener, registers it on the
 * receiver's activity binding and returns UnitValue.
 */
package unnamed;

import io.flutter.plugin.common.PluginRegistry;

public final class PermissionResultRegistrar extends BoundFunctionRef implements UnaryFunction {
    public PermissionResultRegistrar(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object value) {
        PluginRegistry.RequestPermissionsResultListener requestPermissionsResultListener = (PluginRegistry.RequestPermissionsResultListener) value;
        // getClass acts as a null check, so a null listener throws NullPointerException before
        // registration.
        requestPermissionsResultListener.getClass();
        ((ActivityBindingImpl) (ActivityBinding) this.receiver).addPermissionResultListener(requestPermissionsResultListener);
        return UnitValue.INSTANCE;
    }
}
