/*
 * Protocol-buffer-lite style message with one int and two boolean fields. A static block registers
 * its shared default instance. dispatchMethod maps method numbers to results: 1 gives byte 1, 3
 * gives schema info, 4 gives a new instance, 5 gives a parser built with 25, 6 gives the default
 * instance, and any other number gives null.
 */
package unnamed;

public final class ProtoMessageLite extends LiteMessageBase implements LiteMessage {
    private static final ProtoMessageLite DEFAULT_INSTANCE;
    private int zzd;
    private boolean zze;
    private boolean zzf;

    static {
        ProtoMessageLite defaultInstance = new ProtoMessageLite();
        DEFAULT_INSTANCE = defaultInstance;
        LiteMessageBase.registerDefault(ProtoMessageLite.class, defaultInstance);
    }

    @Override // unnamed.LiteMessageBase
    public final Object dispatchMethod(int method, LiteMessageBase instance) {
        // Case labels are one less than the method number they answer; method 2 and unknown
        // numbers both fall to null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                return new LiteSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new ProtoMessageLite();
            case 4:
                // The parser is built around the shared default instance, which the static block
                // creates when the class loads.
                return new LiteParser(25, DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
