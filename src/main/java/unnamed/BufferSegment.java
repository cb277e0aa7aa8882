/*
 * Node of a circular doubly linked list of byte segments. Each node carries a data array, a read
 * position pos and a write limit.
 */
package unnamed;

public final class BufferSegment {
    public final byte[] data;
    public BufferSegment next;
    public boolean owner;
    public int pos;
    public BufferSegment prev;
    public final boolean shared;
    public int limit;

    public BufferSegment(){
        // A fresh segment gets its own 8192-byte array and is marked as its owner.
        this.data = new byte[8192];
        this.shared = false;
        this.owner = true;
    }

    public BufferSegment(byte[] data, int pos, int limit, boolean shared){
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.owner = shared;
        this.shared = false;
    }

    /**
     * Unlinks this node by joining prev and next to each other, then clears its own links. It
     * returns the following node, or null when this node's next pointed at itself.
     */
    public final BufferSegment pop(){
        BufferSegment result = this.next == this ? null : this.next;

        BufferSegment prev = this.prev;
        if (prev == null) {
            throw null;
        }
        prev.next = this.next;
        BufferSegment next = this.next;

        if (next == null) {
            throw null;
        }

        next.prev = this.prev;

        this.next = null;
        this.prev = null;

        return result;
    }
}
