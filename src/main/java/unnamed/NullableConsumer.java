/*
 * A shared instance whose class setup passes lb5 and a ta5 built with ib5.DEFAULT through jy2.o
 * and jy2.v. a() never returns: null throws NullPointerException, and anything else throws
 * ClassCastException.
 */
package unnamed;

public final class NullableConsumer implements u53 {
    public static final NullableConsumer INSTANCE = new NullableConsumer();

    static {
        Class<lb5> cls = lb5.class;
        ib5 encoding = ib5.DEFAULT;
        jy2.v(jy2.o(cls, new ta5(1, encoding)));
    }

    @Override
    public final void a(Object value, Object target) {
        if (value == null) {
            v53 encoderContext = (v53) target;
            throw null;
        }
        throw new ClassCastException();
    }
}
