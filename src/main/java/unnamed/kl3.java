package unnamed;

/** Kotlin's Unit, as the WN progress callback returns it. */
public final class kl3 {
    public static final kl3 a = new kl3();

    private kl3() {
    }
}
