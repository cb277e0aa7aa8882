package unnamed;

/** Reads and writes one float property of a target (ViewPropertyAccessor). */
public abstract class PropertyBase {
    public abstract float a(b44 target);

    public abstract void b(b44 target, float value);
}
