package unnamed;

/** Hears a player component (RendererFactory). */
public interface PlayerComponentListener {
}
