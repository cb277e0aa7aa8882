package unnamed;

/** A result handed to ResultCallback. */
public interface ResultEvent {
}
