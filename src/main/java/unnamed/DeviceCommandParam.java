/*
 * A byte frame carrying one int parameter. Its mode selects which command name toString prints,
 * while toBytes produces the same single byte in every mode.
 */
package unnamed;

public final class DeviceCommandParam extends ByteFrame {
    public final int mode;
    public final int value;

    public DeviceCommandParam(int param, int mode) {
        // The base frame always gets fixed zero arguments, so only mode and value vary between
        // instances.
        super(0, (byte) 0);
        this.mode = mode;
        this.value = param;
    }

    @Override
    public final byte[] toBytes() {
        switch (mode) {
            case 0:
                // The byte cast keeps only the low 8 bits, so a value of 300 is sent as 44.
                return new byte[]{(byte) value};
            case 1:
                return new byte[]{(byte) value};
            default:
                return new byte[]{(byte) value};
        }
    }

    @Override
    public final String toString() {
        switch (mode) {
            case 0:
                StringBuilder sb = new StringBuilder("RebootDeviceParam{param=");
                // Mode 0 closes with a bare brace. Mode 1 and any other mode close with a brace
                // followed by a space.
                return TextFormat.appendAndBuild(sb, value, '}');
            case 1:
                StringBuilder sb2 = new StringBuilder("RequestAdvOpParam{op=");
                return StringUtil.appendAndBuild(sb2, value, "} ");
            default:
                StringBuilder sb3 = new StringBuilder("SetDeviceNotifyAdvInfoParam{op=");
                return StringUtil.appendAndBuild(sb3, value, "} ");
        }
    }
}
