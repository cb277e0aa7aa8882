/*
 * Declares no members of its own; everything it offers comes from ChannelBase.
 */
package unnamed;

public interface CommandChannel extends ChannelBase {
}
