package unnamed;

/** Equality as Kotlin's == compiles it. */
public final class qo1 {
    private qo1() {
    }

    public static boolean a(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }
}
