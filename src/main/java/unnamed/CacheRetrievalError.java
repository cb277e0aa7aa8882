/*
 * Value object that pairs an error code with a message. Equality and hashing use both strings, and
 * equals accepts only exact CacheRetrievalError instances.
 */
package unnamed;

public final class CacheRetrievalError {
    public final String code;
    public final String message;

    public CacheRetrievalError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean equals(Object obj) {
        // Comparing with getClass instead of instanceof rejects subclasses, so a.equals(b) and
        // b.equals(a) cannot disagree.
        if (obj == null || !obj.getClass().equals(CacheRetrievalError.class)) {
            return false;
        }
        if (this != obj && (!ObjectsCompat.equal(this.code, ((CacheRetrievalError) obj).code) || !ObjectsCompat.equal(this.message, ((CacheRetrievalError) obj).message))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Starts from the class hash, then folds in code and then message with multiplier 31,
        // covering the same two fields that equals compares.
        return ObjectsCompat.hash(this.message) + ((ObjectsCompat.hash(this.code) + (CacheRetrievalError.class.hashCode() * 31)) * 31);
    }

    public String toString() {
        return LogUtils.format("CacheRetrievalError(code=", this.code, ", message=", this.message, ")");
    }
}
