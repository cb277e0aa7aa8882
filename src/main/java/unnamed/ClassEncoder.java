/*
 * Singleton encoder whose encode method never completes normally: it throws NullPointerException
 * for null input and ClassCastException for anything else.
 */
package unnamed;

public final class ClassEncoder implements ObjectEncoder2 {

    public static final ClassEncoder INSTANCE = new ClassEncoder();

    static {
        jy2.v(jy2.p(EncodingKey.class, new EncodingConfig(1, EncodingType.DEFAULT)));
    }

    @Override
    public void encode(Object obj, Object dataEncoderContext) {
        if (obj == null) {
            ValueHolder context = (ValueHolder) dataEncoderContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
