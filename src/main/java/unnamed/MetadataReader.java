package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;

/**
 * Reads a metadata entry from a mapped buffer.
 */
public abstract class MetadataReader
{
    public static LazyCache cache;

    /**
     * Returns the cached value, creating the cache on first use.
     *
     * @return the cached value.
     */
    public static CachedValue getCache() {
        // Taking the same class lock twice is reentrant. The cache is created lazily and only
        // while the lock is held.
        synchronized (MetadataReader.class) {
            CacheKey key =
                    new CacheKey();
            synchronized (MetadataReader.class) {
                if (cache == null) {
                    cache = new LazyCache(0);
                }
                return (CachedValue) cache.get(key);
            }
        }
    }

    /**
     * Looks up the metadata table in the buffer and reads the entry it points to.
     *
     * @param buffer Mapped buffer to read from.
     * @return A new entry, or null if the buffer holds no matching entry.
     */
    public static ViewHolderStub readMetadata(MappedByteBuffer buffer)
            throws IOException 
	{

        final int METADATA_TABLE_TAG = 1835365473;
        final int ENTRY_TAG = 1164798569;
        final int ENTRY_TAG_ALT = 1701669481;

        // The duplicate has its own position and byte order, so the caller's buffer is left
        // unchanged.
        ByteBuffer metadataBuffer = buffer.duplicate();

        // Skip the 4-byte header
        metadataBuffer.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) metadataBuffer).position(metadataBuffer.position() + 4);

        // The table count is an unsigned 16-bit value, and counts over 100 are rejected. After the
        // count, 6 more bytes are skipped, for 12 header bytes in all.
        int unsignedShort1 = metadataBuffer.getShort() & 0xFFFF;

        if (unsignedShort1 > 100)
		{
            ErrorLog.report("Cannot read metadata.");
            return null;
        }

        ((Buffer) metadataBuffer).position(metadataBuffer.position() + 6);

        // Find the offset of the metadata table
        long metaOffset = -1;

        // Each table record is 16 bytes: the tag, 4 skipped bytes, the unsigned offset, and 4 more
        // skipped bytes.
        for (int i = 0; i < unsignedShort1; i++) 
		{
            int tag = metadataBuffer.getInt();

            ((Buffer) metadataBuffer).position(metadataBuffer.position() + 4);

            long unsignedInt1 = metadataBuffer.getInt() & 0xFFFF_FFFFL;

            ((Buffer) metadataBuffer).position(metadataBuffer.position() + 4);

            if (METADATA_TABLE_TAG == tag) 
			{
                metaOffset = unsignedInt1;
                break;
            }
        }

        // Offsets are unsigned, so -1 can only mean no table was found.
        if (-1 == metaOffset)
		{
            ErrorLog.report("Cannot read metadata.");
            return null;
        }

        // metaOffset counts from the buffer start, so it becomes a jump relative to the current
        // position. A further 12 bytes of the table header are then skipped before the entry
        // count.
        int distance = (int) (metaOffset - metadataBuffer.position());
        ((Buffer) metadataBuffer).position(metadataBuffer.position() + distance);
        ((Buffer) metadataBuffer).position(metadataBuffer.position() + 12);

        long unsignedInt1 = metadataBuffer.getInt() & 0xFFFF_FFFFL;

        // Walk the entries of the metadata table
        for (int i = 0; i < unsignedInt1; i++) 
		{
            // Each entry is 12 bytes: the tag, an offset relative to the table start, and a length
            // that is skipped.
            int entryTag = metadataBuffer.getInt();

            long entryOffset = metadataBuffer.getInt() & 0xFFFF_FFFFL;

            // Skip length bytes
            metadataBuffer.getInt();

            if (ENTRY_TAG == entryTag || ENTRY_TAG_ALT == entryTag) 
			{
                ((Buffer) metadataBuffer).position((int) (entryOffset + metaOffset));
                // The returned entry shares metadataBuffer, including its position and byte order.
                ViewHolderStub metadataEntry = new ViewHolderStub();
                // Entry contents are little-endian, unlike the big-endian table headers.
                metadataBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // Absolute reads do not move the position. The root offset counts from the entry
                // start.
                int rootOffset = metadataBuffer.getInt(metadataBuffer.position());
                int magicOffset = metadataBuffer.position() + rootOffset;

                metadataEntry.buffer = metadataBuffer;
                metadataEntry.position = magicOffset;

                int vtableOffset = metadataBuffer.getInt(magicOffset);

                // The signed vtable offset is subtracted from the object position. For example,
                // position 100 with offset 8 gives a vtable start of 92.
                metadataEntry.vtableStart = magicOffset - vtableOffset;

                short shortValue = metadataBuffer.getShort(metadataEntry.vtableStart);

                metadataEntry.vtableSize = shortValue;

                return metadataEntry;
            }
        }

        // Reached when no entry carries either tag.
        ErrorLog.report("Cannot read metadata.");

        return null;
    }
}
