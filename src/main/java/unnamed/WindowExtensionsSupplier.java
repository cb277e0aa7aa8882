/*
 * Probes the AndroidX window extensions library by reflection through the loader's classLoader.
 * kind 0 returns the WindowExtensionsProvider class. Any other kind returns whether that class
 * declares getWindowExtensions as a public method returning WindowExtensions. Loading and lookup
 * failures leave invoke unchanged.
 */
package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class WindowExtensionsSupplier extends LambdaBase implements ResultSupplier {
    public final int kind;
    public final ExtensionsLoader holder;

    public WindowExtensionsSupplier(ExtensionsLoader loader, int kind) {
        super(0);
        this.kind = kind;
        this.holder = loader;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    Class<?> cls = this.holder.classLoader.loadClass("androidx.window.extensions.WindowExtensionsProvider");
                    cls.getClass();
                    return cls;
                default:
                    ClassLoader classLoader = this.holder.classLoader;
                    Class<?> cls2 = classLoader.loadClass("androidx.window.extensions.WindowExtensionsProvider");
                    cls2.getClass();
                    // getDeclaredMethod finds only a method declared on the provider class itself,
                    // not an inherited one, and throws NoSuchMethodException when it is absent.
                    Method method = cls2.getDeclaredMethod("getWindowExtensions");
                    Class<?> cls3 = classLoader.loadClass("androidx.window.extensions.WindowExtensions");
                    cls3.getClass();
                    method.getClass();
                    // Both the exact return type and public access must hold; a public method
                    // returning Object, for example, yields false.
                    return Boolean.valueOf(method.getReturnType().equals(cls3) && Modifier.isPublic(method.getModifiers()));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked reflection exceptions unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T makes the compiler accept throwing any Throwable; at run time the original
        // object propagates and the method never returns.
        throw (T) thrown;
    }
}
