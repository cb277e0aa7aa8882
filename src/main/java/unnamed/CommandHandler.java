package unnamed;

/** Marks a command handler (CommandHandlerBase). */
public interface CommandHandler {
}
