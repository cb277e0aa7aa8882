/*
 * Abstract base holding the shared state for reading samples from an input. Subclasses supply
 * timestamp reading and buffer filling, and reset chooses between a full restart and a change of
 * state that keeps the counters.
 */
package unnamed;

public abstract class SampleReader {
   public sm4 output;
   public dh1 seeker;
   public j63 seekMap;
   public long timeUs;
   public long sampleCount;
   public long bytesRead;
   public int state;
   public int flags;
   public long position;
   public final TrackHolder trackState;
   public boolean finished;
   public DataBuffer pendingBuffer;
   public boolean released;

   public SampleReader() {
      this.trackState = new TrackHolder();
      this.pendingBuffer = new DataBuffer(10, false);
   }

   public void setPosition(long sampleTime) {
      this.position = sampleTime;
   }

   /**
    * With resetInput true, a fresh 10-sized buffer replaces the pending one and the sample count
    * and state go to 0. Otherwise only state becomes 1 and the counters are kept. Both paths set
    * timeUs to -1 and position to 0.
    */
   public void reset(boolean resetInput) {
      if (resetInput) {
         this.pendingBuffer = new DataBuffer(10, false);
         this.sampleCount = 0L;
         this.state = 0;
      } else {
         this.state = 1;
      }

      this.timeUs = -1L;
      this.position = 0L;
   }

   public abstract long readTimestamp(final v93 input);

   public abstract boolean readBuffer(final v93 input, final long timeUs, final DataBuffer buffer) throws MalformedDataException;
}
