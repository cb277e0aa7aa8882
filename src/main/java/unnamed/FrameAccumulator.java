/*
 * Merges successive hy0 frames into this buffer by copying each frame's data into s, capped by a
 * frame count and a byte size limit. The first frame sets u and possibly b, each accepted frame
 * updates timestampUs, and k clears the count so accumulation can restart.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class FrameAccumulator extends hy0
{
    @Override
    public final void k() {
        super.k();
        this.frameCount = 0;
    }

    public final boolean getStarted() {
        return frameCount > 0;
    }

    public final boolean appendFrame(hy0 frame) {
        Assertions.checkArgument(!frame.d(1073741824));
        Assertions.checkArgument(!frame.d(268435456));
        Assertions.checkArgument(!frame.d(4));
        if(getStarted()) {
            // With maxFrameCount left at 0, only the first frame is ever accepted.
            if(frameCount >= maxFrameCount) {
                return false;
            }
            // Refuse frames that would push the accumulated data past the size limit.
            ByteBuffer incoming = frame.s;
            if(incoming != null) {
                ByteBuffer current = this.s;
                // Example: a position of 3,000,000 plus 80,000 incoming bytes is 3,080,000, which
                // is over the limit, so the frame is rejected.
                if(current != null && 0 + current.position() + incoming.remaining() > 3072000) {
                    return false;
                }
            }
        }
        if(frameCount++ == 0) {
            u = frame.u;
            if(frame.d(1)) {
                b = 1;
            }
        }
        ByteBuffer data = frame.s;
        if(data != null) {
            o(data.remaining());
            s.put(data);
        }
        timestampUs = frame.u;
        return true;
    }

    public FrameAccumulator(int mode) {
        super(mode);
    }

    public int frameCount;
    public long timestampUs;
    public int maxFrameCount;
}
