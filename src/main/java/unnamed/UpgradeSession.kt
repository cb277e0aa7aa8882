/*
 * Bundles many unrelated behaviours into one object, each of which casts the four slots to the
 * types it needs. The numbered constructor prepares containers for several of these roles, such as
 * tile queues, weighted base-URL selection, resource references, container metadata and bitmap
 * subtitle parsing; the other constructors store the objects they are given. Each method reads and
 * sometimes replaces slots under its own interpretation, so it only works on an instance whose
 * slots hold what it casts them to, and otherwise fails at the first mismatched cast. Some roles
 * keep state across calls, such as the lazily created Inflater or disk cache, and several methods
 * synchronize on the instance or on a slot.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.os.SystemClock
import android.text.SpannableString
import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import android.util.Log
import android.util.Pair
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.io.RandomAccessFile
import java.lang.ref.ReferenceQueue
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.Objects
import java.util.PriorityQueue
import java.util.Random
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import java.util.zip.Inflater

/**
 * Holds four untyped slots whose meaning depends on the constructor that filled them.
 */
class UpgradeSession : SubtitleFormatParser, OperationResult, DiskCacheStore, EncoderEventCallback, ActionModeCallback {
    /**
     * Read by most methods: a reference map, the excluded-location map, a tile queue, the OTA tag,
     * a SuspendLock, an ActionMode.Callback, a KeyDigester, the input reader or the orientation
     * item, depending on the role.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Holds the executor, the excluded-priority map, the second tile queue, the dependency map, a
     * Context, the disk cache directory or the inflate target, depending on the role; success()
     * overwrites it with a result.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Holds the reference queue, the chosen-entry map, the action mode wrappers, the key-value
     * metadata set, the OTA byte array, the cue state or a language tag, depending on the role.
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * Holds the Random, the tile lock object, the recorder, the timestamp item, a lazily created
     * Inflater or disk cache, or a RandomAccessFile, depending on the role.
     */
    @JvmField
    var extra: Any? = null

    /**
     * Each recognised variant fills the slots that one group of methods expects; any other number
     * stores only this class's simple name in primary and leaves the other slots null.
     */
    constructor(variant: Int) {
        when (variant) {
            4 -> {
                // A single worker thread, so the IndexedTask submitted below runs alone on it.
                val executor: Executor = Executors.newSingleThreadExecutor(ResourceThreadFactory(0))
                primary = HashMap<Any?, Any?>()
                tertiary = ReferenceQueue<Any?>()
                secondary = executor
                // The slots are assigned before execute(), and work submitted to an Executor sees
                // writes made before submission, so the task sees the map and the queue; it may
                // start before this constructor returns.
                executor.execute(IndexedTask(this, 2))
            }
            // Slots for pickWeighted and filterRecent: primary maps excluded locations and
            // secondary excluded priorities to expiry times, tertiary remembers choices per top
            // group, and extra supplies the random numbers.
            8 -> {
                val random = Random()
                tertiary = HashMap<Any?, Any?>()
                extra = random
                primary = HashMap<Any?, Any?>()
                secondary = HashMap<Any?, Any?>()
            }
            // Both queues share one comparator and start with capacity 120, the same total that
            // trimPools keeps them under; extra is a plain object used only as the lock in
            // trimPools.
            10 -> {
                extra = Any()
                val comparator = TileComparator(1)
                secondary = PriorityQueue(120, comparator)
                primary = PriorityQueue(120, comparator)
                tertiary = ArrayList<Any?>()
            }
            // Starts from SessionState.START with both flags false and the counter at zero.
            15 -> {
                primary = AtomicReference(SessionState.START)
                secondary = AtomicBoolean(false)
                tertiary = AtomicInteger(0)
                extra = AtomicBoolean(false)
            }
            // collectDependencies reads secondary as a map from each node to its dependency list.
            16 -> {
                primary = ObjectPool(10)
                secondary = CompactArrayMap<Any?, Any?>(0)
                tertiary = ArrayList<Any?>()
                extra = HashSet<Any?>()
            }
            // Sets the default orientation item; addMetadata replaces it and fills the other
            // slots.
            20 -> {
                primary = OrientationMetadata(0)
                tertiary = HashSet<Any?>()
                // MP4 timestamps count seconds from 1904-01-01 instead of the Unix epoch.
                val timestamp = System.currentTimeMillis() / 1000L + 2082844800L
                // Creation and modification times start out equal.
                extra = TimestampMetadata(timestamp, timestamp)
            }
            // Slots for parse: primary reads the input, secondary receives inflated data and
            // tertiary keeps the cue state between sections; extra stays null until parse creates
            // an Inflater.
            24 -> {
                primary = ByteReader()
                secondary = ByteReader()
                tertiary = PgsCueState()
            }
            else -> primary = UpgradeSession::class.java.simpleName
        }
    }

    /** The flag only distinguishes this overload from the reordering one below. */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, marker: Boolean) {
        primary = first
        secondary = second
        tertiary = third
        extra = fourth
    }

    /**
     * Rotates the arguments: (a, b, c, d) gives primary = b, secondary = c, tertiary = d and extra
     * = a.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?) {
        primary = second
        secondary = third
        tertiary = fourth
        extra = first
    }

    constructor(source: SourceConfig, decoder: DecoderConfig, cache: CacheConfig, digester: KeyDigester) {
        primary = source
        secondary = decoder
        tertiary = cache
        extra = digester
    }

    /**
     * Reads a flatbuffer metadata table, writes each entry's code point into secondary as up to
     * two chars, and inserts every entry into the EmojiNode kept in tertiary; glyph objects are
     * built with this, so secondary and tertiary are assigned before the loop.
     */
    constructor(typeface: Typeface?, metadataList: MetadataListTable) {
        extra = typeface
        primary = metadataList
        tertiary = EmojiNode(1024)
        // Length of the vector stored in field 6 of the flatbuffer table.
        val listOffset = metadataList.fieldOffset(6)
        val listLength: Int
        if (listOffset != 0) {
            val fieldPosition = listOffset + metadataList.position
            // A flatbuffer field holds a relative offset: adding the int stored at the field
            // position to that position gives the vector, whose first int is its length; a field
            // offset of 0 means the field is absent, giving length 0.
            val vectorPosition = (metadataList.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
            listLength = (metadataList.buffer as ByteBuffer).getInt(vectorPosition)
        } else {
            listLength = 0
        }
        // Two chars per entry, enough for a surrogate pair; entry i writes at index 2i, and a code
        // point that fits in one char leaves the second slot as zero.
        secondary = CharArray(listLength * 2)
        // The same vector length is read again, so count equals listLength and the loop never
        // writes past the array.
        val countOffset = metadataList.fieldOffset(6)
        val count: Int
        if (countOffset != 0) {
            val fieldPosition = countOffset + metadataList.position
            val vectorPosition = (metadataList.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
            count = (metadataList.buffer as ByteBuffer).getInt(vectorPosition)
        } else {
            count = 0
        }
        for (index in 0 until count) {
            val glyph = GlyphMetadata(this, index)
            val idTable = glyph.table()
            // Field 4 holds the entry's code point; an absent field writes code point 0.
            // Character.toChars throws IllegalArgumentException for a value that is not a valid
            // code point.
            val idOffset = idTable.fieldOffset(4)
            Character.toChars(
                if (idOffset != 0) (idTable.buffer as ByteBuffer).getInt(idOffset + idTable.position) else 0,
                secondary as CharArray,
                index * 2
            )
            val lengthTable = glyph.table()
            // Field 16 is the entry's code point vector; only its length is read here.
            val codepointsOffset = lengthTable.fieldOffset(16)
            val codepointCount: Int
            if (codepointsOffset != 0) {
                val fieldPosition = codepointsOffset + lengthTable.position
                val vectorPosition = (lengthTable.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
                codepointCount = (lengthTable.buffer as ByteBuffer).getInt(vectorPosition)
            } else {
                codepointCount = 0
            }
            // Requires at least one code point, since the insertion below uses size - 1 as the
            // last index.
            ArgumentChecks.verify("invalid metadata codepoint length", codepointCount > 0)
            val root = tertiary as EmojiNode
            // Field 16 is read a third time; size equals codepointCount.
            val sizeTable = glyph.table()
            val sizeOffset = sizeTable.fieldOffset(16)
            val size: Int
            if (sizeOffset != 0) {
                val fieldPosition = sizeOffset + sizeTable.position
                val vectorPosition = (sizeTable.buffer as ByteBuffer).getInt(fieldPosition) + fieldPosition
                size = (sizeTable.buffer as ByteBuffer).getInt(vectorPosition)
            } else {
                size = 0
            }
            // The entry is placed under its code points from index 0 to size - 1; for a
            // three-code-point sequence the range is 0 to 2.
            root.put(glyph, 0, size - 1)
        }
    }

    constructor(items: ArrayBackedList?, firstSource: ValueSource?, secondSource: ValueSource?, thirdSource: ValueSource?) {
        // A null list becomes ArrayBackedList.EMPTY, so primary is never null after this
        // constructor.
        val list: FrozenList = if (items != null) FrozenList.copyOf(items) else ArrayBackedList.EMPTY
        primary = list
        secondary = firstSource
        tertiary = secondSource
        extra = thirdSource
    }

    /**
     * Leaves all slots null; onFailure and success fill some of them later.
     */
    constructor()

    companion object {
        @JvmField
        var sharedCounter: Int = 0

        /** Drops every entry whose expiry time is not after [now]. */
        @JvmStatic
        fun removeExpiredEntries(now: Long, map: HashMap<Any?, Any?>) {
            // Keys are collected first and removed afterwards because removing from a HashMap
            // while iterating its entries throws ConcurrentModificationException. Every value must
            // be a Long. Example: with now = 1000 and values a = 999, b = 1000, c = 1001, a and b
            // are removed and c stays.
            val expired = ArrayList<Any?>()
            for (entry in map.entries) {
                if ((entry.value as Long) <= now) {
                    expired.add(entry.key)
                }
            }
            for (i in 0 until expired.size) {
                map.remove(expired[i])
            }
        }
    }

    /**
     * Forwards the encoder error to the consumer in secondary only while the recorder has no audio
     * error cause; once a cause is set, later errors are dropped here.
     */
    override fun deliverResult(error: EncoderError) {
        if ((this.extra as MediaRecorderCore).audioErrorCause == null) {
            (this.secondary as ErrorConsumer).accept(error)
        }
    }

    override fun getKind(): Int = 2

    /**
     * Polls and recycles tiles until both queues together hold fewer than 120, draining primary
     * first and touching secondary only if primary runs empty. Example: 70 in primary and 60 in
     * secondary (130) polls 11 from primary, leaving 59 + 60 = 119. The lock is the object in
     * extra, so other code synchronizing on it is excluded while tiles are evicted.
     */
    fun trimPools() {
        synchronized(extra!!) {
            while ((secondary as PriorityQueue<*>).size + (primary as PriorityQueue<*>).size >= 120 &&
                !(primary as PriorityQueue<*>).isEmpty()) {
                ((primary as PriorityQueue<*>).poll() as CachedTile).bitmap.recycle()
            }
            // Reached with work left only when primary emptied while the total was still 120 or
            // more.
            while ((secondary as PriorityQueue<*>).size + (primary as PriorityQueue<*>).size >= 120 &&
                !(secondary as PriorityQueue<*>).isEmpty()) {
                ((secondary as PriorityQueue<*>).poll() as CachedTile).bitmap.recycle()
            }
        }
    }

    /**
     * Serves a byte range from the in-memory array in tertiary when it has data, otherwise from
     * the file in extra by way of the executor in secondary. An array that cannot cover the range
     * fails with error 16388; negative arguments, no file, or an absent or shut-down executor fail
     * with error 4097.
     */
    fun readOtaData(offset: Int, length: Int, callback: ReadCallback) {
        val tag = primary as String?
        if (offset >= 0 && length >= 0) {
            val data = tertiary as ByteArray?
            if (data != null && data.size > 0) {
                // Allocated before the bounds check, so a negative-free but oversized length still
                // allocates before failing.
                val chunk = ByteArray(length)
                // Example: with 100 bytes, offset 90 and length 10 are copied; length 11 fails.
                if (offset + length <= data.size) {
                    System.arraycopy(data, offset, chunk, 0, length)
                    callback.onSuccess(chunk)
                    return
                }
                val dataLength = data.size
                OtaCallbacks.deliverError(
                    tag, "readOtaData", callback,
                    OtaErrors.of(
                        16388,
                        StringConcat.concatBuilder(
                            "Can not read file data by Buffer. offset = ", offset, ", len = ", length,
                            ", file data length = "
                        ).append(dataLength).append(".").toString()
                    )
                )
                return
            }
            // Reached when the array is null or empty.
            if (extra as RandomAccessFile? != null) {
                val executor = secondary as ExecutorService?
                if (executor != null && !executor.isShutdown) {
                    (secondary as ExecutorService).execute(OtaReadTask(this, length, offset, callback))
                    return
                }
            }
        }
        OtaCallbacks.deliverError(
            tag, "readOtaData", callback,
            OtaErrors.of(4097, StringJoin.concat("Can not read file data. offset = ", offset, ", len = ", length, "."))
        )
    }

    /** Runs [performInitialization] once under the lock and then marks the work as completed. */
    suspend fun initializeOnce() {
        // Fast path that skips the lock once the work has completed.
        if ((secondary as CompletionFlag).isCompleted()) {
            return
        }
        val lock = primary as SuspendLock
        lock.lock()
        try {
            // Rechecked under the lock because another caller may have completed the work between
            // the first check and acquiring the lock.
            if (!(secondary as CompletionFlag).isCompleted()) {
                // If this throws, complete is never called and finally still unlocks, so a later
                // call runs the initialization again.
                performInitialization()
                (secondary as CompletionFlag).complete(Unit)
            }
        } finally {
            lock.unlock(null)
        }
    }

    /** Picks among the highest-priority entries by weight, remembering the choice for that group. */
    fun pickWeighted(list: List<*>): BaseUrlEntry? {
        // Maps a top group, keyed by its list of (location, weight) pairs, to the entry chosen for
        // it; a group with equal contents maps to the same earlier choice.
        val selections = tertiary as HashMap<Any?, Any?>
        val candidates = filterRecent(list)
        // Zero candidates return null and one candidate returns itself, with no random draw.
        if (candidates.size < 2) {
            return ListHelpers.firstOrDefault(candidates, null) as BaseUrlEntry?
        }
        // After sorting, the loop treats the entries sharing candidates[0]'s priority as the top
        // group and expects them to be contiguous at the front.
        Collections.sort(candidates, EntryComparator(1))
        val topGroup = ArrayList<Pair<Any?, Any?>>()
        var index = 0
        val bestPriority = candidates[0].priority
        var scan = 0
        while (scan < candidates.size) {
            val candidate = candidates[scan]
            if (bestPriority == candidate.priority) {
                topGroup.add(Pair<Any?, Any?>(candidate.serviceLocation, Integer.valueOf(candidate.weight)))
                scan++
                continue
            }
            // If the first entry with a different priority follows a group of one, that single
            // best entry wins outright and nothing is cached.
            if (topGroup.size == 1) {
                return candidates[0]
            }
            break
        }
        val cached = selections[topGroup] as BaseUrlEntry?
        if (cached == null) {
            // The group is the first topGroup.size sorted entries, matching the pairs collected
            // above.
            val group = candidates.subList(0, topGroup.size)
            var totalWeight = 0
            for (i in 0 until group.size) {
                totalWeight += group[i].weight
            }
            // Random.nextInt throws IllegalArgumentException when the total weight is zero or
            // negative. Example: weights 1 and 3 give a total of 4; a draw of 0 picks the first
            // entry, and draws 1 to 3 pick the second.
            val randomValue = (extra as Random).nextInt(totalWeight)
            var cumulative = 0
            var chosen: BaseUrlEntry?
            while (true) {
                if (index >= group.size) {
                    // Fallback to the last entry if the running sum never exceeds the draw.
                    chosen = ListHelpers.last(group) as BaseUrlEntry?
                    break
                }
                chosen = group[index]
                cumulative += chosen.weight
                if (randomValue < cumulative) {
                    break
                }
                index++
            }
            // Stored so later calls with the same top group return this entry without drawing
            // again.
            selections[topGroup] = chosen
            return chosen
        }
        return cached
    }

    override fun onFailure(details: Any?, message: String?) {
        // Marks the failure with a fixed error name, keeping the message in tertiary and the
        // details in extra.
        primary = "sqlite_error"
        tertiary = message
        extra = details
    }

    /**
     * Forwards to the platform callback with the cached mode wrapper and a new MenuItemWrapper for
     * each click.
     */
    override fun onActionItemClicked2(mode: CompatActionMode, item: MenuItem): Boolean =
        (primary as ActionMode.Callback).onActionItemClicked(getWrapper(mode), MenuItemWrapper(secondary as Context, item as CompatMenuItem))

    /**
     * getWrapper returns the existing wrapper for this mode, or creates and keeps one.
     */
    override fun onDestroyActionMode2(mode: CompatActionMode) {
        (primary as ActionMode.Callback).onDestroyActionMode(getWrapper(mode))
    }

    override fun onCreateActionMode(mode: CompatActionMode, menu: CompatMenu): Boolean {
        val callback = primary as ActionMode.Callback
        val wrapper = getWrapper(mode)
        // Menu wrappers are cached by menu, so repeated create and prepare calls pass the callback
        // the same Menu object.
        val menus = extra as CompactArrayMap<Any?, Any?>
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = MenuWrapper(secondary as Context, menu)
            menus.put(menu, wrappedMenu)
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu)
    }

    /**
     * Synchronized on this, the same monitor as cleanupReference, so map updates from both never
     * interleave.
     */
    @Synchronized
    fun registerResource(key: CacheKey, resource: EngineResourceHolder) {
        // The reference is tied to the ReferenceQueue in tertiary, which the constructor's
        // background task was given through this.
        val reference = ResourceReference(key, resource, tertiary as ReferenceQueue<Any?>)
        val previous = (primary as HashMap<Any?, Any?>).put(key, reference) as ResourceReference?
        if (previous != null) {
            previous.resource = null
            previous.clear()
        }
    }

    fun addMetadata(item: MetadataItem) {
        // Orientation, location and timestamp items each replace the earlier one of their kind;
        // key-value items accumulate in a set, so equal items are kept once; any other type is
        // rejected.
        when (item) {
            is OrientationMetadata -> primary = item
            is LocationMetadata -> secondary = item
            is TimestampMetadata -> extra = item
            is KeyValueMetadata -> (tertiary as HashSet<Any?>).add(item)
            else -> Checks.illegalArgument("Unsupported metadata")
        }
    }

    /**
     * Stores the audio output configuration on the recorder.
     */
    override fun setListener(config: EncoderOutputConfig) {
        (extra as MediaRecorderCore).audioOutputConfig = config
    }

    override fun onPrepareActionMode(mode: CompatActionMode, menu: Menu): Boolean {
        val callback = primary as ActionMode.Callback
        val wrapper = getWrapper(mode)
        val menus = extra as CompactArrayMap<Any?, Any?>
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            // The menu is cast to CompatMenu only when a wrapper has to be created.
            wrappedMenu = MenuWrapper(secondary as Context, menu as CompatMenu)
            menus.put(menu, wrappedMenu)
        }
        return callback.onPrepareActionMode(wrapper, wrappedMenu)
    }

    /** Returns the entries whose location and priority are not currently excluded. */
    fun filterRecent(list: List<*>): ArrayList<BaseUrlEntry> {
        // Expiry values in both maps must use this same clock, the time since boot.
        val now = SystemClock.elapsedRealtime()
        val excludedLocations = primary as HashMap<Any?, Any?>
        // Both maps are pruned before filtering, so an exclusion whose expiry time is at or before
        // now no longer hides an entry.
        removeExpiredEntries(now, excludedLocations)
        val excludedPriorities = secondary as HashMap<Any?, Any?>
        removeExpiredEntries(now, excludedPriorities)
        val filtered = ArrayList<BaseUrlEntry>()
        for (i in 0 until list.size) {
            val entry = list[i] as BaseUrlEntry
            // An entry is kept only if neither its location nor its priority is excluded. Example:
            // with priority 2 excluded, every priority-2 entry is dropped whatever its location.
            if (!excludedLocations.containsKey(entry.serviceLocation) &&
                !excludedPriorities.containsKey(entry.priority)
            ) {
                filtered.add(entry)
            }
        }
        return filtered
    }

    override fun putToDiskCache(key: CacheKey, writer: TripleHolder) {
        val safeKey = (primary as KeyDigester).safeKeyFor(key)
        val locker = tertiary as WriteLockRegistry
        // Finds or creates the per-key lock while holding the registry; locks are reused from the
        // pool before new ones are made, and the pool has its own lock taken inside the
        // registry's.
        val writeLock: KeyedLock = synchronized(locker) {
            var entry = (locker.locks as HashMap<Any?, Any?>)[safeKey] as KeyedLock?
            if (entry == null) {
                val lockPool = locker.lockPool as LockPool
                synchronized(lockPool.pool as ArrayDeque<*>) {
                    entry = (lockPool.pool as ArrayDeque<*>).poll() as KeyedLock?
                }
                if (entry == null) {
                    entry = KeyedLock()
                }
                (locker.locks as HashMap<Any?, Any?>)[safeKey] = entry
            }
            // Counts callers holding or waiting for this key's lock, so the registry's release can
            // tell when the last one leaves.
            entry!!.holders++
            entry!!
        }
        // Taken outside the registry's monitor, so a slow write for one key does not block lookups
        // for other keys.
        writeLock.lock.lock()
        try {
            // Level 2 is Log.VERBOSE and level 5, used below, is Log.WARN.
            if (Log.isLoggable("DiskLruCacheWrapper", 2)) {
                Log.v("DiskLruCacheWrapper", "Put: Obtained: $safeKey for for Key: $key")
            }
            try {
                val diskCache = getDiskCache()
                // An existing entry means nothing is written; the outer finally still releases the
                // key.
                if (diskCache.get(safeKey) != null) {
                    return
                }
                val editor = diskCache.edit(safeKey)
                    ?: throw IllegalStateException("Had two simultaneous puts for: $safeKey")
                try {
                    val file = editor.targetFile()
                    // The edit is committed only when the encoder reports success.
                    if ((writer.first as DataEncoder).encode(writer.second, file, writer.third as EncodeOptions)) {
                        (editor.cache as JournalDiskCache).completeEdit(editor, true)
                        editor.committed = true
                    }
                } finally {
                    // An edit not committed, because encode returned false or threw, is aborted;
                    // an IOException from the abort is ignored.
                    if (!editor.committed) {
                        try {
                            editor.abort()
                        } catch (ignored: IOException) {
                        }
                    }
                }
            } catch (e: IOException) {
                // Write failures are logged and swallowed, so callers get no error.
                if (Log.isLoggable("DiskLruCacheWrapper", 5)) {
                    Log.w("DiskLruCacheWrapper", "Unable to put to disk cache", e)
                }
            }
        } finally {
            (tertiary as WriteLockRegistry).release(safeKey)
        }
    }

    override fun getFromDiskCache(key: CacheKey): File? {
        val safeKey = (primary as KeyDigester).safeKeyFor(key)
        if (Log.isLoggable("DiskLruCacheWrapper", 2)) {
            Log.v("DiskLruCacheWrapper", "Get: Obtained: $safeKey for for Key: $key")
        }
        try {
            val value = getDiskCache().get(safeKey)
            if (value != null) {
                // The second element is used as an array of files and its first file is returned;
                // without it the path is built as the key plus ".0" in the cache directory.
                val files = value.second as Array<File>?
                return if (files != null) files[0] else File((value.third as JournalDiskCache).directory, (value.first as String) + ".0")
            }
        } catch (e: IOException) {
            // Read failures are logged and reported as null, the same as a missing entry.
            if (Log.isLoggable("DiskLruCacheWrapper", 5)) {
                Log.w("DiskLruCacheWrapper", "Unable to get from disk cache", e)
            }
        }
        return null
    }

    override fun clearCallback() {
        (primary as FutureCompleter).set(null)
    }

    fun toSpannable(): SpannableString? {
        // Null text gives null rather than an empty string.
        if (primary as String? == null) {
            return null
        }
        val string = SpannableString(primary as String)
        val annotations = secondary as List<*>?
        if (annotations != null) {
            for (annotation in annotations as List<TextAnnotation>) {
                // Ordinal 0 marks text to be spoken verbatim, ordinal 1 a language change for that
                // range, and any other type is skipped.
                val ordinal = annotation.type.ordinal
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        continue
                    }
                    // An annotation of the second type is cast to LanguageAnnotation to read its
                    // tag.
                    val locale = Locale.forLanguageTag((annotation as LanguageAnnotation).languageTag)
                    string.setSpan(LocaleSpan(locale), annotation.start, annotation.end, 0)
                    continue
                }
                string.setSpan(
                    TtsSpan.Builder<TtsSpan.Builder<*>>("android.type.verbatim").build(),
                    annotation.start, annotation.end, 0
                )
            }
        }
        val url = extra as String?
        if (url != null && !url.isEmpty()) {
            // A non-empty URL links the whole text.
            string.setSpan(URLSpan(extra as String), 0, (primary as String).length, 0)
        }
        val languageTag = tertiary as String?
        if (languageTag != null && !languageTag.isEmpty()) {
            // A non-empty language tag applies its locale to the whole text, in addition to any
            // per-range locales.
            val locale = Locale.forLanguageTag(tertiary as String)
            string.setSpan(LocaleSpan(locale), 0, (primary as String).length, 0)
        }
        return string
    }

    override fun onEncodedData(data: EncodedChunk) {
        val recording = tertiary as ActiveRecording
        val recorder = extra as MediaRecorderCore
        // Audio data while audio is disabled closes the data and then fails.
        if (recorder.audioState != AudioState.DISABLED) {
            if (recorder.muxer == null) {
                if (!recorder.stopping) {
                    // A copy is queued because the original is closed before returning.
                    recorder.pendingAudio.enqueue(CopiedEncodedData(data))
                    // The muxer is started once audio arrives after the first video has been seen;
                    // otherwise audio waits in the queue.
                    if (recorder.pendingFirstVideo != null) {
                        LogHelper.debug("Recorder", "Received audio data. Starting muxer...")
                        recorder.startMuxer(recording)
                    } else {
                        LogHelper.debug(
                            "Recorder",
                            "Cached audio data while we wait for video keyframe before starting muxer."
                        )
                    }
                } else {
                    LogHelper.debug("Recorder", "Drop audio data since recording is stopping.")
                }
                // Closed on every path without a muxer, whether it was queued or dropped.
                data.close()
                return
            }
            try {
                recorder.writeAudioData(data, recording)
            } catch (e: Throwable) {
                try {
                    data.close()
                } catch (closeError: Throwable) {
                    e.addSuppressed(closeError)
                }
                throw e
            }
            data.close()
            return
        }
        data.close()
        Checks.illegalState("Audio is not enabled but audio encoded data is being produced.")
    }

    fun cleanupReference(reference: ResourceReference) {
        // Removes the map entry by key under the instance lock; a reference that is not cacheable
        // or whose resource is null returns without notifying anyone.
        val resource = synchronized(this) {
            (primary as HashMap<Any?, Any?>).remove(reference.key)
            if (!reference.isCacheable) {
                return
            }
            reference.resource ?: return
        }
        // The listener is called after leaving the lock, so it can call back into this object
        // without holding its monitor.
        val holder = EngineResourceHolder(resource, true, false, reference.key, extra as ResourceListener)
        (extra as ResourceListener).onResourceReleased(reference.key, holder)
    }

    fun release() {
        // Must run on the main thread; the check is made again before reading the bundle.
        ThreadChecks.checkMainThread()
        val bundle = tertiary as SurfaceBundle
        ThreadChecks.checkMainThread()
        val surfaces = Objects.requireNonNull(bundle.surfaces) as SurfaceSet
        val primaryTarget = Objects.requireNonNull(bundle.primaryTarget) as SurfaceTarget
        val secondaryTarget = bundle.secondaryTarget as SurfaceTarget?
        val mainSurface = surfaces.mainSurface
        Objects.requireNonNull(mainSurface)
        // Closes the main surface, then notifies primaryTarget on the main thread once the surface
        // has terminated.
        mainSurface.close()
        val closedMainSurface = surfaces.mainSurface
        Objects.requireNonNull(closedMainSurface)
        FutureUtils.nonCancellable(closedMainSurface.terminationFuture)
            .addListener(TerminationCallback(primaryTarget, 0), ExecutorsCompat.mainThreadExecutor())
        val optionalSurface = surfaces.optionalSurface
        // The optional surface is closed only when present and reports with no target.
        if (optionalSurface != null) {
            optionalSurface.close()
            FutureUtils.nonCancellable(surfaces.optionalSurface.terminationFuture)
                .addListener(TerminationCallback(null, 1), ExecutorsCompat.mainThreadExecutor())
        }
        // The extra surface is closed only when more than one output configuration exists and the
        // surface is present; it reports to the secondary target, which may be null.
        if (surfaces.outputConfigs.size > 1) {
            val extraSurface = surfaces.extraSurface
            if (extraSurface != null) {
                extraSurface.close()
                FutureUtils.nonCancellable(surfaces.extraSurface.terminationFuture)
                    .addListener(TerminationCallback(secondaryTarget, 2), ExecutorsCompat.mainThreadExecutor())
            }
        }
    }

    override fun success(result: Any?) {
        // Stores the result in secondary, replacing what was there.
        this.secondary = result
    }

    /** Depth-first walk that appends [node] after all of its dependencies. */
    fun collectDependencies(node: Any?, sorted: ArrayList<Any?>, visiting: HashSet<Any?>) {
        // A node already emitted is skipped, so a dependency shared by several nodes appears once.
        if (sorted.contains(node)) {
            return
        }
        // visiting holds the nodes on the current path; meeting one of them again means the path
        // loops back, and the graph is rejected.
        if (!visiting.contains(node)) {
            visiting.add(node)
            val dependencies = (secondary as CompactArrayMap<Any?, Any?>).get(node) as ArrayList<*>?
            if (dependencies != null) {
                val size = dependencies.size
                for (i in 0 until size) {
                    collectDependencies(dependencies[i], sorted, visiting)
                }
            }
            // Leaving the path after the children allows a node reached by two separate paths.
            // Example: A depends on B and B on C, giving C, B, A.
            visiting.remove(node)
            sorted.add(node)
            return
        }
        Failures.raise("This graph contains cyclic dependencies")
    }

    suspend fun performInitialization() {
        val manager = extra as ConnectionManager
        val pending = tertiary as List<*>?
        val connection: Connection
        // A non-empty pending list opens the connection through a configured task on the manager's
        // executor; otherwise it opens directly.
        if (pending != null && !pending.isEmpty()) {
            connection = manager.executor().run(ConfiguredOpenTask(manager, this, null)) as Connection
        } else {
            connection = manager.open(false) as Connection
        }
        (extra as ConnectionManager).connectionSink.emit(connection)
    }

    override fun parse(data: ByteArray, offset: Int, length: Int, options: ParseOptions, output: CueConsumer) {
        val cueState = tertiary as PgsCueState
        val colors = cueState.colors
        val bitmapData = cueState.bitmapData
        val inflatedBuffer = secondary as ByteReader
        val buffer = primary as ByteReader
        // The reader covers data up to offset + length and starts at offset, so only that range is
        // parsed.
        buffer.wrap(offset + length, data)
        buffer.setPosition(offset)
        // The Inflater is created on first use and kept in extra for later calls.
        var inflater = extra as Inflater?
        if (inflater == null) {
            inflater = Inflater()
            extra = inflater
        }
        // When the input was compressed, parsing continues over the inflated bytes instead.
        if (CodecUtil.inflateIfNeeded(buffer, inflatedBuffer, inflater)) {
            val inflated = inflatedBuffer.data
            buffer.wrap(inflatedBuffer.limit, inflated)
        }
        // Cleared at the start so parts left from an earlier call cannot complete a cue from this
        // input.
        cueState.planeWidth = 0
        cueState.planeHeight = 0
        cueState.bitmapX = 0
        cueState.bitmapY = 0
        cueState.bitmapWidth = 0
        cueState.bitmapHeight = 0
        bitmapData.reset(0)
        cueState.colorsSet = false
        val cues = ArrayList<SubtitleCue>()
        // Each section: type byte, 16-bit length, body.
        while (buffer.bytesLeft() >= 3) {
            val limit = buffer.limit
            val sectionType = buffer.readUnsignedByte()
            val sectionLength = buffer.readUnsignedShort()
            // A section claiming to end past the data moves the reader to the limit, which ends
            // the loop.
            val nextSectionPosition = buffer.position + sectionLength
            val cue: SubtitleCue?
            if (nextSectionPosition > limit) {
                buffer.setPosition(limit)
                cue = null
            } else {
                // Section type 128 builds a cue from the collected parts and resets them; sections
                // 20, 21 and 22 only collect parts, and any other type is skipped.
                if (sectionType != 128) {
                    when (sectionType) {
                        // A length that leaves 2 when divided by 5 means 2 header bytes then
                        // 5-byte entries; length 12 gives 12 / 5 = 2 entries.
                        20 -> if (sectionLength % 5 == 2) {
                            // Palette: entries of id, Y, Cr, Cb, alpha converted to ARGB.
                            buffer.skipBytes(2)
                            // Ids missing from this palette stay zero, which is fully transparent.
                            Arrays.fill(colors, 0)
                            val entryCount = sectionLength / 5
                            for (entry in 0 until entryCount) {
                                val colorId = buffer.readUnsignedByte()
                                val y = buffer.readUnsignedByte()
                                val cr = buffer.readUnsignedByte()
                                val cb = buffer.readUnsignedByte()
                                val alpha = buffer.readUnsignedByte()
                                val luma = y.toDouble()
                                val chromaRed = (cr - 128).toDouble()
                                val chromaBlue = (cb - 128).toDouble()
                                // Example: Y = 128, Cr = 128, Cb = 128 give zero chroma, so red,
                                // green and blue are all 128; with alpha 255 the colour is
                                // 0xFF808080.
                                val alphaRedGreen = (alpha shl 24) or
                                    (CodecUtil.clamp((1.402 * chromaRed + luma).toInt(), 0, 255) shl 16) or
                                    (CodecUtil.clamp((luma - 0.34414 * chromaBlue - chromaRed * 0.71414).toInt(), 0, 255) shl 8)
                                colors[colorId] = CodecUtil.clamp((chromaBlue * 1.772 + luma).toInt(), 0, 255) or alphaRedGreen
                            }
                            cueState.colorsSet = true
                        }
                        // The high bit of the fourth header byte marks the first fragment, which
                        // adds a 24-bit total length and the width and height, so its data starts
                        // 11 bytes into the section.
                        21 -> run bitmapSection@{
                            if (sectionLength < 4) {
                                return@bitmapSection
                            }
                            buffer.skipBytes(3)
                            val isFirstFragment = (0x80 and buffer.readUnsignedByte()) != 0
                            var remaining = sectionLength - 4
                            if (isFirstFragment) {
                                if (remaining < 7) {
                                    return@bitmapSection
                                }
                                var totalLength = buffer.readUnsignedInt24()
                                if (totalLength < 4) {
                                    return@bitmapSection
                                }
                                cueState.bitmapWidth = buffer.readUnsignedShort()
                                cueState.bitmapHeight = buffer.readUnsignedShort()
                                // The total includes the 4 bytes of width and height. Example: a
                                // total of 5000 resets the bitmap buffer to 4996 bytes.
                                totalLength -= 4
                                bitmapData.reset(totalLength)
                                remaining = sectionLength - 11
                            }
                            val position = bitmapData.position
                            val dataLimit = bitmapData.limit
                            // Later fragments append at the current position; bytes beyond the
                            // buffer's limit are not copied.
                            if (position < dataLimit && remaining > 0) {
                                val count = Math.min(remaining, dataLimit - position)
                                buffer.readBytes(position, count, bitmapData.data)
                                bitmapData.setPosition(position + count)
                            }
                        }
                        // Requires 19 bytes: plane width and height, 11 skipped bytes, then the
                        // bitmap position.
                        22 -> if (sectionLength >= 19) {
                            cueState.planeWidth = buffer.readUnsignedShort()
                            cueState.planeHeight = buffer.readUnsignedShort()
                            buffer.skipBytes(11)
                            cueState.bitmapX = buffer.readUnsignedShort()
                            cueState.bitmapY = buffer.readUnsignedShort()
                        }
                        else -> {
                        }
                    }
                    cue = null
                } else {
                    // A cue is made only when the plane and bitmap sizes are non-zero, every
                    // bitmap byte has arrived, a palette was read, and the pixel count fits in an
                    // Int.
                    if (cueState.planeWidth != 0 && cueState.planeHeight != 0 &&
                        cueState.bitmapWidth != 0 && cueState.bitmapHeight != 0 &&
                        bitmapData.limit != 0 && bitmapData.position == bitmapData.limit && cueState.colorsSet &&
                        cueState.bitmapWidth.toLong() * cueState.bitmapHeight <= Int.MAX_VALUE
                    ) {
                        bitmapData.setPosition(0)
                        val pixelCount = cueState.bitmapWidth * cueState.bitmapHeight
                        val argb = IntArray(pixelCount)
                        var pixel = 0
                        // Run-length decoding: a zero byte introduces a run descriptor.
                        while (pixel < pixelCount && bitmapData.bytesLeft() > 0) {
                            val colorIndex = bitmapData.readUnsignedByte()
                            val next: Int
                            if (colorIndex != 0) {
                                next = pixel + 1
                                argb[pixel] = colors[colorIndex]
                            } else {
                                val switchBits = bitmapData.readUnsignedByte()
                                if (switchBits == 0) {
                                    continue
                                }
                                val runLength = if ((switchBits and 0x40) == 0) switchBits and 0x3f
                                else ((switchBits and 0x3f) shl 8) or bitmapData.readUnsignedByte()
                                val color = if ((switchBits and 0x80) == 0) colors[0] else colors[bitmapData.readUnsignedByte()]
                                // A run is cut at the end of the bitmap.
                                next = minOf(runLength + pixel, pixelCount)
                                Arrays.fill(argb, pixel, next, color)
                            }
                            pixel = next
                        }
                        val bitmap = Bitmap.createBitmap(argb, cueState.bitmapWidth, cueState.bitmapHeight, Bitmap.Config.ARGB_8888)
                        val bitmapX = cueState.bitmapX.toFloat()
                        val planeWidth = cueState.planeWidth.toFloat()
                        val bitmapY = cueState.bitmapY.toFloat()
                        val planeHeight = cueState.planeHeight.toFloat()
                        // Position and size are stored as fractions of the plane; a bitmapX of 480
                        // on a 1920-wide plane gives 0.25.
                        val relativeWidth = cueState.bitmapWidth / planeWidth
                        val relativeHeight = cueState.bitmapHeight / planeHeight
                        cue = SubtitleCue(
                            null, null, null, bitmap, bitmapY / planeHeight, 0, 0, bitmapX / planeWidth, 0,
                            Int.MIN_VALUE, -3.4028235E38f, relativeWidth, relativeHeight, false, -16777216,
                            Int.MIN_VALUE, 0.0f, 0
                        )
                    } else {
                        cue = null
                    }
                    // Parts are cleared after every type-128 section, whether or not a cue was
                    // made.
                    cueState.planeWidth = 0
                    cueState.planeHeight = 0
                    cueState.bitmapX = 0
                    cueState.bitmapY = 0
                    cueState.bitmapWidth = 0
                    cueState.bitmapHeight = 0
                    bitmapData.reset(0)
                    cueState.colorsSet = false
                }
                // Moves to the section end however many bytes the handler read.
                buffer.setPosition(nextSectionPosition)
            }
            if (cue != null) {
                cues.add(cue)
            }
        }
        // All cues from this input are delivered together in one list, which may be empty.
        output.accept(TimedCues(-9223372036854775807L, -9223372036854775807L, cues))
    }

    fun getWrapper(mode: CompatActionMode): ActionModeWrapper {
        // Wrappers are matched by identity of the wrapped mode; null entries are skipped.
        val wrappers = tertiary as ArrayList<ActionModeWrapper?>
        val size = wrappers.size
        for (i in 0 until size) {
            val wrapper = wrappers[i]
            if (wrapper != null && wrapper.wrappedMode === mode) return wrapper
        }
        // A mode seen for the first time gets a new wrapper that is kept for later lookups.
        val wrapper = ActionModeWrapper(secondary as Context, mode)
        wrappers.add(wrapper)
        return wrapper
    }

    /**
     * Synchronized on this, so concurrent callers open the cache only once.
     */
    @Synchronized
    @Throws(IOException::class)
    fun getDiskCache(): JournalDiskCache {
        var cache = extra as JournalDiskCache?
        if (cache == null) {
            // If opening throws, extra stays null and the next call tries again.
            cache = JournalDiskCache.open(secondary as File)
            extra = cache
        }
        return cache
    }
}
