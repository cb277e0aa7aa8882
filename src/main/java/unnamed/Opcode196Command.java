/*
 * Passes opcode 196, the simple class name and the device parameters to the base command.
 */
package unnamed;

public final class Opcode196Command
    extends BaseOpcodeCommand
{
    public Opcode196Command(DeviceCommandParam deviceCommandParam) {
        super(196, Opcode196Command.class.getSimpleName(), deviceCommandParam);
    }
}
