/*
 * Formats a millisecond count as compact text such as "1d2h3m4s5ms" into a builder the caller
 * supplies. Units that come out zero are skipped, zero itself prints "0s", and negative values get
 * a leading "-". The class also holds a shared timestamp format and a shared builder.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DurationFormatter {
    public static final SimpleDateFormat logTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT);

    static {
        new SimpleDateFormat("MM-dd HH:mm:ss", Locale.ROOT);
    }

    public static final StringBuilder sharedBuilder = new StringBuilder(33);

    public static void formatDuration(long time, StringBuilder buf) {
        long remaining;
        boolean clampedMin = false;
        if (time == 0) {
            buf.append("0s");
            return;
        }
        // Makes room for the longest possible output up front, so the appends that follow do not
        // reallocate one at a time.
        buf.ensureCapacity(buf.length() + 27);
        if (time < 0) {
            buf.append("-");
            // Long.MIN_VALUE cannot be negated, so it is clamped to Long.MAX_VALUE and flagged so
            // that its remainder can be corrected after the days are written.
            if (time == Long.MIN_VALUE) {
                remaining = Long.MAX_VALUE;
                clampedMin = true;
            } else {
                remaining = -time;
            }
        } else {
            remaining = time;
        }
        if (remaining >= 86400000) {
            buf.append(remaining / 86400000);
            buf.append("d");
            remaining %= 86400000;
        }
        // the magnitude of Long.MIN_VALUE is one more than Long.MAX_VALUE
        if (clampedMin) {
            // 25975808 is 2^63 mod 86400000, the exact sub-day remainder of Long.MIN_VALUE; it
            // prints as 7h12m55s808ms (7×3600000 leaves 775808, 12×60000 leaves 55808).
            remaining = 25975808;
        }
        if (remaining >= 3600000) {
            buf.append(remaining / 3600000);
            buf.append("h");
            remaining %= 3600000;
        }
        if (remaining >= 60000) {
            buf.append(remaining / 60000);
            buf.append("m");
            remaining %= 60000;
        }
        if (remaining >= 1000) {
            buf.append(remaining / 1000);
            buf.append("s");
            remaining %= 1000;
        }
        // Milliseconds appear only when nonzero, so 61001 becomes "1m1s1ms" and 60000 becomes just
        // "1m".
        if (remaining > 0) {
            buf.append(remaining);
            buf.append("ms");
        }
    }
}
