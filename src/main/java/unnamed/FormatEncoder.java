/*
 * Encodes an EventWrapper by adding its event under one fixed descriptor named format, built once
 * in the static block from an EncodingConfig with tag 1 and the DEFAULT type.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class FormatEncoder implements ObjectEncoder2 {

    public static final ei1 FORMAT_DESCRIPTOR;

    static {
        EncodingConfig config = new EncodingConfig(1, EncodingType.DEFAULT);
        Class<ConfigType> type = ConfigType.class;
        HashMap annotations = jy2.p(type, config);
        FORMAT_DESCRIPTOR = new ei1("format", LogUtils.toAnnotations(annotations));
    }

    public static final FormatEncoder INSTANCE = new FormatEncoder();

    @Override
    public final void encode(Object input, Object context) throws IOException {
        EventWrapper wrapper = (EventWrapper) input;
        ConverterContext context2 = (ConverterContext) context;
        context2.add(FORMAT_DESCRIPTOR, wrapper.event);
    }
}
