/*
 * Mutable holder for a device entry's type byte, name, value and description.
 */
package unnamed;

public final class DeviceInfo2 {

    public byte type;
    public String name;
    public String value;
    public String description;

}
