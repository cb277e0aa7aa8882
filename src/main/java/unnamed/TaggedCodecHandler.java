/*
 * A command fixed to opcode 226 that uses its own simple class name as its name.
 */
package unnamed;

public final class TaggedCodecHandler extends BaseOpcodeCommand {
   public TaggedCodecHandler(CommandParam commandParam) {
      super(226, TaggedCodecHandler.class.getSimpleName(), commandParam);
   }
}
