/*
 * Gives CommandHandler implementations a shared abstract base type with no members of its own.
 */
package unnamed;

public abstract class CommandHandlerBase implements CommandHandler {}
