/*
 * Rope node that presents two ByteStrings as one byte sequence without copying them. Lengths and
 * depth are fixed at construction. Byte access, copying, hashing, UTF-8 checks and substring split
 * the requested range at leftLength and delegate to one or both children, carrying partial state
 * from the left call into the right one. Equality walks both strings leaf piece by leaf piece, and
 * balance compares the length with a Fibonacci bound for the depth.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.Iterator;

public final class ConcatByteString extends ByteString {
    // data members

    public final ByteString left, right;
    public final int leftLength, totalLength;
    // stores the depth of the tree
    public final int depth;
    // Minimum length of a balanced concatenated ByteString for each
    // possible depth.
    private static final int MAX_DEPTH = 47;
    /**
     * Holds 47 entries to match MAX_DEPTH, indexed by depth, with Integer.MAX_VALUE as the last
     * one.
     */
    public static final int[] FIBONACCI_NUMBERS = {1, 1, 2, 3, 5, 8, 13, 21, 34, 55, 89, 144, 233, 377, 610, 987, 1597,
            2584, 4181, 6765, 10946, 17711, 28657, 46368, 75025, 121393, 196418, 317811, 514229, 832040, 1346269,
            2178309, 3524578, 5702887, 9227465, 14930352, 24157817, 39088169, 63245986, 102334155, 165580141,
            267914296, 433494437, 701408733, 1134903170, 1836311903, Integer.MAX_VALUE};

    public ConcatByteString(ByteString left, ByteString right) {
        this.left = left;
        this.right = right;
        leftLength = left.length();
        totalLength = leftLength + right.length();
        // Depth is one more than the deeper child's, so joining children of depth 2 and 4 gives 5.
        depth = Math.max(left.getDepth(), right.getDepth()) + 1;
    }

    /**
     * Depths of 47 or more return Integer.MAX_VALUE instead of indexing past the table; depth 5
     * gives 8.
     */
    public static int fibonacciOrMax(int depth) {
        if (depth >= MAX_DEPTH) return Integer.MAX_VALUE;
        return FIBONACCI_NUMBERS[depth];
    }

    @Override
    public final byte byteAt(int idx) {
        checkIndex(idx, totalLength);
        return byteAtUnchecked(idx);
    }

    @Override
    public final boolean equals(Object b) {
        if (b == this) {
            return true;
        } else if (!(b instanceof ByteString)) {
            return false;
        }

        final ByteString bBs = (ByteString) b;
        // Early length comparison check.
        final int length = bBs.length();
        if (totalLength != length) return false;
        if (totalLength == 0) return true;

        // Compare cached hash codes when both are known
        final int hash = this.hash;
        final int bHash = bBs.hash;
        // The code treats a hash of 0 as not yet computed, so differing hashes settle inequality
        // only when both are nonzero.
        if (hash != 0 && bHash != 0 && hash != bHash) {
            return false;
        }

        // Perform the traversals.
        final PieceIterator ourIterator = new PieceIterator(this);
        // Piece boundaries of the two strings need not line up, so each step compares the overlap
        // of the current pieces and advances whichever side is used up.
        LeafByteString ourPiece = ourIterator.next();
        final PieceIterator thatIterator = new PieceIterator(bBs);
        LeafByteString thatPiece = thatIterator.next();

        int ourPos = 0, thePos = 0;
        int compared = 0;
        while (true) {
            final int ourRemaining = ourPiece.length() - ourPos;
            final int theirRemaining = thatPiece.length() - thePos;
            final int minNumToCompare = Math.min(ourRemaining, theirRemaining);
            final boolean equals;
            // At least one offset is always 0, and equalsRange runs on that piece. Example: our
            // 3-byte piece at 0 against their 6-byte piece at 2 compares 3 bytes; ours advances
            // and theirs moves to offset 5.
            if (ourPos == 0) {
                equals = ourPiece.equalsRange(thatPiece, thePos, minNumToCompare);
            } else {
                equals = thatPiece.equalsRange(ourPiece, ourPos, minNumToCompare);
            }
            if (!equals) {
                return false;
            }
            compared += minNumToCompare;
            // Reaching the length exactly means the strings match; going past it is handed to
            // Failures.fail.
            if (compared >= length) {
                if (compared == length) {
                    return true;
                }
                Failures.fail();
                return false;
            }
            if (minNumToCompare == ourRemaining) {
                ourPiece = ourIterator.next();
                ourPos = 0;
            } else {
                ourPos += minNumToCompare;
            }
            if (minNumToCompare == theirRemaining) {
                thatPiece = thatIterator.next();
                thePos = 0;
            } else {
                thePos += minNumToCompare;
            }
        }
    }

    @Override
    public final byte byteAtUnchecked(int idx) {
        // Indexes below leftLength go to the left child and the rest are shifted down; with
        // leftLength 5, index 7 reads right index 2.
        if (idx < leftLength) {
            return left.byteAtUnchecked(idx);
        } else {
            return right.byteAtUnchecked(idx - leftLength);
        }
    }

    @Override
    public final int length() {
        return totalLength;
    }

    @Override
    public final Iterator iterator() {
        return new ConcatIterator(this);
    }

    @Override
    public final void copyTo(int srcOffset, int dstOffset, int length, byte[] dst) {
        // A range inside one child is delegated whole. A spanning range is split: leftLength 5,
        // srcOffset 3 and length 4 copy 2 bytes from left offset 3 and 2 bytes from right offset 0
        // into dst at dstOffset+2.
        if (srcOffset + length <= leftLength) {
            left.copyTo(srcOffset, dstOffset, length, dst);
        } else if (srcOffset >= leftLength) {
            right.copyTo(srcOffset - leftLength, dstOffset, length, dst);
        } else {
            // The range spans both halves
            final int leftNum = leftLength - srcOffset;
            left.copyTo(srcOffset, dstOffset, leftNum, dst);
            final int rightNum = length - leftNum;
            right.copyTo(0, dstOffset + leftNum, rightNum, dst);
        }
    }

    // Depth of the concatenation tree

    @Override
    public final int getDepth() {
        return depth;
    }

    /**
     * Determines if this string is balanced, compared to the Fibonacci number of the tree's depth.
     *
     * @return whether or not this is balanced
     */

    @Override
    public final boolean isBalanced() {
        // Depth 5, for example, needs at least 8 bytes to count as balanced.
        return this.length() >= fibonacciOrMax(this.depth);
    }


    @Override
    public final int partialHash(int partialHash, int srcOffset, int length) {
        // The hash from the left part seeds the right part, so a spanning range hashes as if it
        // were contiguous; partialCompare splits the same way.
        if (srcOffset + length <= leftLength) {
            return left.partialHash(partialHash, srcOffset, length);
        } else if (srcOffset >= leftLength) {
            return right.partialHash(partialHash, srcOffset - leftLength, length);
        } else {
            final int leftLen = leftLength - srcOffset;
            final int useLen = length - leftLen;
            return right.partialHash(left.partialHash(partialHash, srcOffset, leftLen), 0, useLen);
        }
    }

    @Override
    public final int partialCompare(int partialCompare, int srcOffset, int length) {
        if (srcOffset + length <= leftLength) {
            return left.partialCompare(partialCompare, srcOffset, length);
        } else if (srcOffset >= leftLength) {
            return right.partialCompare(partialCompare, srcOffset - leftLength, length);
        } else {
            final int leftLen = leftLength - srcOffset;
            final int useLen = length - leftLen;
            return right.partialCompare(left.partialCompare(partialCompare, srcOffset, leftLen), 0, useLen);
        }
    }

    @Override
    public final ByteString substring(int begin, int end) {
        // Empty and full ranges build no node, and a range inside one child is delegated. Only a
        // spanning range makes a new node: leftLength 5, begin 3 and end 7 join left[3,5) and
        // right[0,2).
        final int length = checkRange(begin, end, totalLength);
        if (length == 0) {
            return ByteString.EMPTY;
        } else if (length == totalLength) {
            return this;
        } else {
            if (end <= leftLength) {
                return left.substring(begin, end);
            } else if (begin >= leftLength) {
                return right.substring(begin - leftLength, end - leftLength);
            } else {
                final ByteString leftSub = left.substring(begin, left.length());
                final ByteString rightSub = right.substring(0, end - leftLength);
                return new ConcatByteString(leftSub, rightSub);
            }
        }
    }

    @Override
    public final String toString(Charset charset) {
        // Zero length uses the shared empty array and skips copyTo; otherwise the whole rope is
        // flattened into one array before decoding.
        final byte[] bytes = length() == 0 ? Util.EMPTY_BYTES : new byte[length()];
        if (bytes.length != 0) {
            copyTo(0, 0, bytes.length, bytes);
        }
        return new String(bytes, charset);
    }

    @Override
    public final void writeTo(ByteOutput output) {
        left.writeTo(output);
        right.writeTo(output);
    }

    @Override
    public final boolean isValidUtf8() {
        // The state after scanning the left child is the starting state for the right child; the
        // whole is valid only when the final state is 0.
        final int partial = left.partialCompare(0, 0, leftLength);
        return right.partialCompare(partial, 0, right.length()) == 0;
    }

    @Override
    public final ByteIterator byteIterator() {
        return new ConcatIterator(this);
    }
}
