/*
 * Message type on MessageBase whose behaviour is picked by an integer operation code. One shared
 * default instance is created and registered when the class loads. handleOperation returns that
 * instance, a new instance, a builder, the schema or a constant byte.
 */
package unnamed;

public final class ProtoMessage
    extends MessageBase
    implements MessageContract {

    private static final ProtoMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ProtoMessage();
        MessageBase.registerDefault(ProtoMessage.class, DEFAULT_INSTANCE);
    }

    // Message fields, accessed through the schema.
    private int bitField;
    private int count;
    private int mode;
    private String name;
    private boolean enabled;

    {
        name = "";
        mode = 1;
    }

    @Override
    public final Object handleOperation(final int operation, final MessageBase message) {
        Object o = null;
        // The code is shifted by one: 1 gives byte 1, 3 the schema, 4 a new instance, 5 a builder
        // bound to the default, 6 the default instance; 2 and any other code return null.
        switch (operation - 1) {
            case 0:
                o = (byte) 1;
                break;
            case 2:
                return new SchemaInfo(ProtoMessage.DEFAULT_INSTANCE, "", new Object[] { "", "", "", ValueVerifiers.ENUM_VERIFIER, "", "" });
            case 3:
                o = new ProtoMessage();
                break;
            case 4:
                o = new DefaultBuilder(19,  DEFAULT_INSTANCE);
                break;
            case 5:
                o = ProtoMessage.DEFAULT_INSTANCE;
                break;
        }
        return o;
    }
}
