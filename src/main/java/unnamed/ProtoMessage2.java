package unnamed;

public final class ProtoMessage2 extends GeneratedMessage implements MessageLite {
    private static final ProtoMessage2 DEFAULT_INSTANCE;

    @Override
    public final Object dispatch(int i, GeneratedMessage message) {
        switch (i - 1) {
            case 0:
                return (byte) 1;
            case 2:
                return new MessageSchemaInfo(DEFAULT_INSTANCE, "\u0001\0", null);
            case 3:
                return new ProtoMessage2();
            case 4:
                return new MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        DEFAULT_INSTANCE = new ProtoMessage2();
        registerDefault(
            ProtoMessage2.class,
            DEFAULT_INSTANCE);
    }

}
