package unnamed;

import java.util.Collection;

/** Kotlin's Collection<Byte>.toByteArray. */
public final class ByteLists {
    private ByteLists() {
    }

    public static byte[] toByteArray(Collection<Byte> bytes) {
        return kotlin.collections.CollectionsKt.toByteArray(bytes);
    }
}
