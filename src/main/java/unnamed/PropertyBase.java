package unnamed;

/** Reads and writes one float property of a target (ViewPropertyAccessor). */
public abstract class PropertyBase {
    public abstract float getValue(PropertyTarget target);

    public abstract void setValue(PropertyTarget target, float value);
}
