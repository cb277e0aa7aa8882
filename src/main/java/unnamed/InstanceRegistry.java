/*
 * Looks up a RegistryEntry by name in a shared map, creating and storing one on first use.
 */
package unnamed;

import java.util.HashMap;

public abstract class InstanceRegistry {
    public static RegistryEntry getOrCreate(String name, EntryType type){
        HashMap registry = RegistryEntry.registry;
        RegistryEntry entry;
        // Locking the shared map makes lookup and insert atomic, so concurrent callers with one
        // name get the same entry; a later call with an unequal type throws, e.g. ("a", T1)
        // followed by ("a", T2).
        synchronized (registry) {
            Object obj = registry.get(name);
            if (obj == null) {
                obj = new RegistryEntry(name, type);
                registry.put(name, obj);
            }
            entry = (RegistryEntry)obj;
            // An existing entry must have been registered with the same type
            if (!entry.type.equals(type)) {
                throw new IllegalStateException("Check failed.");
            }
        }
        return entry;
    }
}
