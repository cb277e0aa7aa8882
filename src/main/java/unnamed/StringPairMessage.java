/*
 * Defines a message type with two string fields and an int of flags, and registers a shared
 * default instance with bl5 when the class loads. m answers numbered requests by returning that
 * default, a fresh instance, or helper objects built around it.
 */
package unnamed;

public final class StringPairMessage extends bl5 implements bp5 {
    private static final StringPairMessage DEFAULT_INSTANCE;
    private int flags;
    private String label_ = "";
    private String content_ = "";

    static {
        StringPairMessage defaultMessage = new StringPairMessage();
        DEFAULT_INSTANCE = defaultMessage;
        bl5.h(StringPairMessage.class, defaultMessage);
    }

    @Override
    public final Object m(int i, bl5 message) {
        // The request number is shifted down by one, so i = 1 returns the byte 1 and any unlisted
        // value returns null.
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new gq5(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new StringPairMessage();
            case 4:
                return new v36(18, DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
