/*
 * Runs a one-time static initializer that fills ProtoRegistry.instance if it is still unset,
 * holding the ProtoRegistry class lock so the value is assigned once.
 */
package unnamed;

import java.lang.reflect.Method;

public final class EmptyRegistryHolder implements SchemaMarker {
  // Resolves the shared empty registry once, through reflection when a registry class is available.
  static {
    if (ProtoRegistry.instance == null) {
      synchronized (ProtoRegistry.class) {
        if (ProtoRegistry.instance == null) {
          Class<?> forName = ProtoRegistryFactory.registryClass;
          ProtoRegistry registry = null;
          if (forName != null) {
            try {
              Method method = forName.getDeclaredMethod("getEmptyRegistry", (Class<?>[]) null);
              Object invoke1 = method.invoke(null, (Object[]) null);
              registry = (ProtoRegistry) invoke1;
            } catch (Exception exception) {}
          }
          // A missing registry class, or any failure to find, call or cast getEmptyRegistry,
          // leaves registry null and falls back to ProtoRegistry.EMPTY.
          ProtoRegistry.instance = registry == null ? ProtoRegistry.EMPTY : registry;
        }
      }
    }
  }
}
