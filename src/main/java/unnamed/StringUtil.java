package unnamed;

import android.util.Log;

/** Builds and logs messages made of text and values. */
public final class StringUtil {
    private StringUtil() {
    }

    public static StringBuilder builderOf(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }

    public static StringBuilder buildIndexMessage(int index, String prefix, String suffix) {
        return new StringBuilder(prefix).append(index).append(suffix);
    }

    public static StringBuilder buildSampleRateMessage(String prefix, int index, String middle, int sampleRate, String suffix) {
        return new StringBuilder(prefix).append(index).append(middle).append(sampleRate).append(suffix);
    }

    public static String buildMessage(String prefix, int first, String middle, int second, String suffix) {
        return prefix + first + middle + second + suffix;
    }

    public static void logIndex(int index, String message, String tag) {
        Log.d(tag, message + index);
    }

    public static void logInvalid(int value, String message, String tag) {
        Log.w(tag, message + value);
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
