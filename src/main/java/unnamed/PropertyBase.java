package unnamed;

/** Reads and writes one float property of a target (ViewPropertyAccessor). */
public abstract class PropertyBase {
    public abstract float a(PropertyTarget target);

    public abstract void b(PropertyTarget target, float value);
}
