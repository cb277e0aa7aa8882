/*
 * Creates a player's media renderers from a handler and four component listeners.
 */
package unnamed;

import android.os.Handler;

public interface RendererFactory {
   MediaRenderer[] createRenderers(Handler handler, PlayerComponentListener videoListener, PlayerComponentListener audioListener, PlayerComponentListener textListener, PlayerComponentListener metadataListener);
}
