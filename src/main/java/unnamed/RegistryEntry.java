package unnamed;

import java.util.HashMap;

/** A named entry of InstanceRegistry, with its type; registry holds them by name. */
public final class RegistryEntry {
    public static final HashMap registry = new HashMap();
    public final String name;
    public final EntryType type;

    public RegistryEntry(String name, EntryType type) {
        this.name = name;
        this.type = type;
    }
}
