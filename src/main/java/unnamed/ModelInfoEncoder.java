/*
 * Writes a ModelInfo into an encoder context as three numbered fields. The static block creates
 * one descriptor per field, tagged 1, 2 and 3 with default int encoding, and encode adds a value
 * for each descriptor in that order.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;

public final class ModelInfoEncoder implements ObjectEncoder2 {
    /**
     * Shared instance; the class has no per-instance state, so one encoder can serve every call.
     */
    public static final ModelInfoEncoder INSTANCE = new ModelInfoEncoder();

    public static final FieldDescriptor modelTypeDescriptor;
    public static final FieldDescriptor isDownloadedDescriptor;
    public static final FieldDescriptor modelNameDescriptor;

    static {
        HashMap props1 = MapUtils.hashMapOf(ProtoField.class, new ProtoFieldImpl(1, IntEncoding.DEFAULT));
        modelTypeDescriptor = new FieldDescriptor("modelType", CommonUtils.wrapProperties(props1));
        HashMap props11 = MapUtils.hashMapOf(ProtoField.class, new ProtoFieldImpl(2, IntEncoding.DEFAULT));
        isDownloadedDescriptor = new FieldDescriptor("isDownloaded", CommonUtils.wrapProperties(props11));
        HashMap props2 = MapUtils.hashMapOf(ProtoField.class, new ProtoFieldImpl(3, IntEncoding.DEFAULT));
        modelNameDescriptor = new FieldDescriptor("modelName", CommonUtils.wrapProperties(props2));
    }

    /**
     * Both arguments must be of the expected types or the casts throw ClassCastException. The
     * modelName field is always added with null rather than a value read from modelInfo.
     */
    @Override
    public final void encode(Object obj, Object objectEncoderContext) throws IOException {
        ModelInfo modelInfo = (ModelInfo) obj;
        ObjectEncoderContext objectEncoderContext2 = (ObjectEncoderContext) objectEncoderContext;
        objectEncoderContext2.add(modelTypeDescriptor, modelInfo.modelType);
        objectEncoderContext2.add(isDownloadedDescriptor, modelInfo.isDownloaded);
        objectEncoderContext2.add(modelNameDescriptor, null);
    }
}
