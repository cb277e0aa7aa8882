/*
 * A ShortCmd subtype that passes its int and payload unchanged to the parent constructor.
 */
package unnamed;

public final class FixedSizeRequest extends ShortCmd {
    public FixedSizeRequest(int i, CmdPayload cmdPayload) {
        super(i, cmdPayload);
    }
}
