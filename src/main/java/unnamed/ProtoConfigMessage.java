/*
 * Protocol-buffer-lite style message type. A static block creates and registers one shared default
 * instance before any dispatch can occur. dispatchMethod answers framework requests by number:
 * method 1 returns byte 1, method 3 returns schema info that pairs the default instance with a
 * field-descriptor array, method 4 creates a new empty message, method 5 returns a parser built
 * with 27 and the default instance, and method 6 returns the default instance; anything else
 * returns null.
 */
package unnamed;

public final class ProtoConfigMessage extends LiteMessageBase implements LiteMessage {
    private static final ProtoConfigMessage DEFAULT_INSTANCE;
    private int zzd;
    private boolean zzf;
    private int zzg;
    private boolean zzj;
    private int zzm;
    private int zzn;
    private boolean zzo;
    /**
     * Several fields start at non-zero defaults, such as zze at -1 and zzk and zzl at true, so a
     * new instance is not all zero.
     */
    private int zze = -1;
    private ByteData zzh = ByteData.EMPTY;
    private String zzi = "";
    private boolean zzk = true;
    private boolean zzl = true;

    static {
        ProtoConfigMessage defaultInstance = new ProtoConfigMessage();
        DEFAULT_INSTANCE = defaultInstance;
        LiteMessageBase.registerDefault(ProtoConfigMessage.class, defaultInstance);
    }

    @Override // unnamed.LiteMessageBase
    public final Object dispatchMethod(int method, LiteMessageBase instance) {
        // The method number is shifted down by one before the switch, so case 0 answers method 1.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                // The descriptor array places enum verifiers at fixed positions, and those
                // positions must stay in step with the field layout.
                return new LiteSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", EnumVerifiers.modeVerifier, "", "", "", "", "", "", EnumVerifiers.levelVerifier, "", EnumVerifiers.levelVerifier, ""});
            case 3:
                return new ProtoConfigMessage();
            case 4:
                return new LiteParser(27, DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
