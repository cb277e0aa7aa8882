/*
 * A media chunk that adds a start and end position to the base chunk's times and index. It also
 * carries DRM data and a table of sample indexes that callers fill in after construction.
 */
package unnamed;

public abstract class TrackChunk extends MediaChunkBase {
    public DrmInitData drmInitData;
    /**
     * Not set by the constructor; it must be assigned before getSampleIndex is called.
     */
    public int[] sampleIndexes;
    public final long startPosition;
    public final long endPosition;

    // Called by subclasses.
    public TrackChunk(
            ChunkSource chunkSource,
            ChunkSpec dataSource,
            Dimensions trackFormat,
            int trackSelectionReason,
            Object trackSelectionData,
            long startTimeUs,
            long endTimeUs,
            long startPosition,
            long endPosition,
            long chunkIndex) {
        super(chunkSource, dataSource, trackFormat, trackSelectionReason, trackSelectionData, startTimeUs, endTimeUs, chunkIndex);
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    /** Returns the entry of {@link #sampleIndexes} at the given index. */
    public final int getSampleIndex(int sampleIndex) {
        // Throws NullPointerException if sampleIndexes is unset, and
        // ArrayIndexOutOfBoundsException for an index outside the array.
        int[] iArr = this.sampleIndexes;
        return iArr[sampleIndex];
    }
}
