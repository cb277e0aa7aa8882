/*
 * Immutable value key that bundles an arbitrary key object with an expiry time, flags, a session
 * id and a sequence number, where -1 marks a number that is not set. The shorter constructors fill
 * the missing numbers with -1. withKey replaces only the key object, and equals and hashCode use
 * all five fields, so two keys match only when every field agrees.
 */
package unnamed;

public final class EntryKey {
    public final long expiryTime;
    public final Object key;
    public final int flags;
    public final int sessionId;
    public final int sequence;

    public EntryKey(Object key) {
        this(-1L, key);
    }

    public EntryKey(long expiryTime, Object key) {
        this(key, -1, -1, expiryTime, -1);
    }

    public EntryKey(Object key, long expiryTime, int flags) {
        this(key, -1, -1, expiryTime, flags);
    }

    public EntryKey(Object key, int sessionId, int sequence, long expiryTime, int flags) {
        this.expiryTime = expiryTime;
        this.key = key;
        this.flags = flags;
        this.sessionId = sessionId;
        this.sequence = sequence;
    }

    public final EntryKey withKey(Object key) {
        // Returns this same instance when the new key equals the current one, so no copy is made.
        // this.key must be non-null because equals is called on it.
        return this.key.equals(key) ? this : new EntryKey(key, this.sessionId, this.sequence, this.expiryTime, this.flags);
    }

    public final boolean hasSession() {
        // -1 is the unset value the shorter constructors use, so any other id counts as a session.
        return this.sessionId != -1;
    }

    @Override
    public final boolean equals(Object that) {
        if (this == that) {
            return true;
        } else if (!(that instanceof EntryKey)) {
            return false;
        } else {
            EntryKey other = (EntryKey) that;
            return this.key.equals(other.key) && this.sessionId == other.sessionId && this.sequence == other.sequence && this.expiryTime == other.expiryTime && this.flags == other.flags;
        }
    }

    @Override
    public final int hashCode() {
        // 527 is 17 × 31, the seed folded into the first step. The cast keeps only the low 32 bits
        // of expiryTime, so expiries that differ only above those bits hash alike.
        int result = 527 + this.key.hashCode();
        int prime = 31;
        int result1 = result * 31 + this.sessionId;
        result1 = result1 * 31 + this.sequence;
        result = prime * result1 + (int) this.expiryTime;
        return prime * result + this.flags;
    }
}
