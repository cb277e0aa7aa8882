/*
 * Message type with four int fields that start at zero and a mode field that starts at 2. Its
 * shared default instance is built and passed to bl5.h once, when the class loads.
 */
package unnamed;

public final class SettingsMessage extends bl5 implements bp5 {
    private static final SettingsMessage DEFAULT_INSTANCE;
    private int flags;
    private int limit;
    private int offset;
    private int count;
    private int mode = 2;

    static {
        SettingsMessage instance = new SettingsMessage();
        DEFAULT_INSTANCE = instance;
        // DEFAULT_INSTANCE is assigned before this call, so the object registered here is the same
        // one that m returns for code 6.
        bl5.h(SettingsMessage.class, instance);
    }

    // Dispatches on the requested operation: initialization flag, message info, new instance, parser or default instance.
    @Override
    public final Object m(int i, bl5 bool) {
        switch (i) {
            case 1:
                // Code 1 returns the byte 1, boxed as an Object.
                return (byte) 1;
            case 3:
                Object[] objects = new Object[]{"", "", p85.j, "", "", ""};
                SettingsMessage instance = DEFAULT_INSTANCE;
                return new gq5(instance, "", objects);
            case 4:
                // Code 4 returns a fresh object, so its mode starts at 2 and is not shared with
                // DEFAULT_INSTANCE.
                return new SettingsMessage();
            case 5:
                return new v36(20, DEFAULT_INSTANCE);
            case 6:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
