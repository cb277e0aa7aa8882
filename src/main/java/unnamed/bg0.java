package unnamed;

import java.nio.charset.Charset;

/** Kotlin's Charsets.UTF_8, under the short name the earbud serial text decodes with. */
public final class bg0 {
    public static final Charset b = kotlin.text.Charsets.UTF_8;

    private bg0() {
    }
}
