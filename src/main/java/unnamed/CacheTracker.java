/*
 * Tracks cache entries under generated ids and which one is current. onStateChange drives it: an
 * empty timeline retires the current entry through markUsed, otherwise findOrCreateEntry picks or
 * makes an entry, that entry becomes current and commitEntry processes the state. lastCommittedSeq
 * and the current entry's seq set the lowest expiry a key may carry, and commitEntry flags each
 * entry created and active at most once.
 */
package unnamed;

import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

public final class CacheTracker {
  public static final DispatchAdapter ID_GENERATOR = new DispatchAdapter(0);
  public static final Random RANDOM = new Random();
  public final Queue2 queue = new Queue2();
  public final ListStore listStore = new ListStore();
  public final HashMap<String, CacheEntry> entriesById = new HashMap<>();
  public Timeline timeline = Timeline.EMPTY;
  public Clock listener;
  public long lastCommittedSeq = -1;
  public String currentId;

  /**
   * Only a sequenced entry that is already flagged created moves lastCommittedSeq; either way
   * currentId is cleared, leaving no current entry.
   */
  public final void markUsed(CacheEntry entry) {
    long newSeq = entry.seq;
    if (newSeq != -1 && entry.created) {
      lastCommittedSeq = newSeq;
    }
    currentId = null;
  }

  /**
   * Returns the best matching entry, or a new one stored under an id from ID_GENERATOR. A key with
   * an expiry matches on expiry, session id and sequence, otherwise the root key must match. An
   * unsequenced match beats sequenced ones, else the lowest seq wins: seqs 7, 3, -1, 2 in that
   * order end at the -1 entry.
   */
  public final CacheEntry findOrCreateEntry(int rootKey, EntryKey key) {
    CacheEntry best = null;
    long bestSeq = Long.MAX_VALUE;
    for (CacheEntry entry : entriesById.values()) {
      long entrySeq = entry.seq;
      EntryKey entryKey = entry.key;
      // An entry without a sequence adopts the key's one once it is not older than the expected one.
      if (entrySeq == -1 && rootKey == entry.rootKey && key != null) {
        long expiry = key.expiryTime;
        CacheTracker owner = entry.tracker;
        CacheEntry current = owner.entriesById.get(owner.currentId);
        long expectedSeq;
        // With lastCommittedSeq 4 and no sequenced current entry, expectedSeq is 5, so an expiry
        // of 5 is adopted and one of 4 is not.
        if (current == null || (expectedSeq = current.seq) == -1) {
          expectedSeq = owner.lastCommittedSeq + 1;
        }
        if (expiry >= expectedSeq) {
          entry.seq = expiry;
        }
      }
      long keyExpiry;
      if (key != null && (keyExpiry = key.expiryTime) != -1) {
        if (entryKey == null
            ? key.hasSession() || keyExpiry != entry.seq
            : keyExpiry != entryKey.expiryTime
                || key.sessionId != entryKey.sessionId
                || key.sequence != entryKey.sequence) {
          continue;
        }
      } else if (rootKey != entry.rootKey) {
        continue;
      }
      long seq = entry.seq;
      if (seq != -1 && seq >= bestSeq) {
        // A tie on seq moves best to the later entry only when both it and the current best carry
        // a key.
        if (seq == bestSeq) {
          String label = Numbers.label;
          if (best.key != null && entryKey != null) {
            best = entry;
          }
        }
        continue;
      }
      best = entry;
      bestSeq = seq;
    }
    CacheEntry result = best;
    if (result == null) {
      String id = (String) ID_GENERATOR.get();
      result = new CacheEntry(this, id, rootKey, key);
      entriesById.put(id, result);
    }
    return result;
  }

  public final synchronized String getEntryId(Timeline timeline, EntryKey key) {
    int rootKey = timeline.findByKey(key.key, listStore).rootKey;
    CacheEntry entry = findOrCreateEntry(rootKey, key);
    return entry.id;
  }

  public final void onStateChange(StateChange state) {
    Timeline timeline = state.timeline;
    int rootKey = state.rootKey;
    EntryKey key = state.key;

    if (timeline.isEmpty()) {
      if (currentId == null) return;
      CacheEntry entry = entriesById.get(currentId);
      markUsed(entry);
      return;
    }

    CacheEntry oldEntry = entriesById.get(currentId);

    CacheEntry entry = findOrCreateEntry(rootKey, key);
    currentId = entry.id;
    commitEntry(state);

    if (key == null) return;

    long keyExpiry = key.expiryTime;
    // Only keys with a session go further, and the extra lookup is skipped when the previous
    // current entry already has this expiry, session id and sequence.
    if (!key.hasSession()) return;

    if (oldEntry != null && oldEntry.seq == keyExpiry) {
      EntryKey oldKey = oldEntry.key;
      if (oldKey != null
          && oldKey.sessionId == key.sessionId
          && oldKey.sequence == key.sequence) {
        return;
      }
    }

    EntryKey prevKey = new EntryKey(keyExpiry, key.key);
    findOrCreateEntry(rootKey, prevKey);
    Objects.requireNonNull(listener);
  }

  public final synchronized void commitEntry(StateChange state) {
    Objects.requireNonNull(listener);
    // Nothing is committed for an empty timeline, for a key whose expiry is below the expected
    // sequence worked out as in findOrCreateEntry, or while the current entry is unsequenced under
    // another root key.
    if (state.timeline.isEmpty()) return;

    EntryKey key = state.key;
    if (key != null) {
      long expiry = key.expiryTime;
      if (expiry != -1) {
        CacheEntry existingEntry = entriesById.get(currentId);
        long expectedSeq;
        if (existingEntry == null || (expectedSeq = existingEntry.seq) == -1) {
          expectedSeq = lastCommittedSeq + 1;
        }
        if (expiry < expectedSeq) {
          return;
        }
      }
      CacheEntry currentEntry = entriesById.get(currentId);
      if (currentEntry != null && currentEntry.seq == -1 && currentEntry.rootKey != state.rootKey) {
        return;
      }
    }

    CacheEntry entry = findOrCreateEntry(state.rootKey, state.key);
    if (currentId == null) {
      currentId = entry.id;
    }

    if (key != null && key.hasSession()) {
      EntryKey prevKey = new EntryKey(key.key, key.expiryTime, key.sessionId);
      CacheEntry prevEntry = findOrCreateEntry(state.rootKey, prevKey);
      if (!prevEntry.created) {
        prevEntry.created = true;
        state.timeline.findByKey(key.key, listStore);
        listStore.valueAt(key.sessionId);
        Math.max(0L, Numbers.convertTime(0L) + Numbers.convertTime(listStore.offset));
        Objects.requireNonNull(listener);
      }
    }

    if (!entry.created) {
      entry.created = true;
      Objects.requireNonNull(listener);
    }

    // Both flags are set before their notification, so each fires at most once per entry, and
    // onEntryActive only for the entry that is current.
    if (entry.id.equals(currentId)) {
      if (!entry.active) {
        entry.active = true;
        listener.onEntryActive(state, entry.id);
      }
    }
  }
}
