package unnamed;

/** A media renderer (RendererFactory). */
public interface MediaRenderer {
}
