/*
 * Serializer for a surrogate that holds a sparse array as two lists, keys and values, with the
 * value element serializer supplied at construction. Encoding writes element 0 and then element 1
 * inside one structure. Decoding reads elements in whatever order the decoder reports them and
 * records the ones that arrived in a bit mask passed to the surrogate's constructor.
 */
package unnamed;

import java.util.List;

public final class SparseArraySurrogateSerializer implements GeneratedSerializer {
    private final SerialDescriptor descriptor;
    public final KSerializer a;

    public SparseArraySurrogateSerializer(KSerializer valueSerializer) {
        PluginGeneratedSerialDescriptor descriptor =
                new PluginGeneratedSerialDescriptor("androidx.savedstate.serialization.serializers.SparseArraySerializer.SparseArraySurrogate", this, 2);
        // The order of these calls fixes the indices used below: keys is 0 and values is 1.
        descriptor.i("keys");
        descriptor.i("values");
        this.descriptor = descriptor;
        this.a = valueSerializer;
    }

    @Override
    public final Object a(he5 decoder) {
        Object obj = null;
        Object obj2 = null;
        int n = 1;
        int bitMask = 0;

        final SerialDescriptor descriptor = e();
        final he5 beginStructure = decoder.a(descriptor);

        // Index -1 ends the loop. Index 0 reads keys and sets bit 1, and index 1 reads values and
        // sets bit 2, so reading both gives a mask of 3. A missing field stays null with its bit
        // clear.
        while (n != 0) {
            final int n2 = beginStructure.f(descriptor);
            if (n2 == -1) {
                n = 0;
            } else if (n2 != 0) {
                if (n2 != 1) {
                    // Any other index throws, with the index in the message.
                    throw new nx2(jy2.g(n2, "An unknown field for index "));
                }
                obj2 = (List) beginStructure.k(new ij(this.a));
                bitMask |= 2;
            } else {
                obj = (List) beginStructure.k((KSerializer) SparseArraySurrogate.c[0].getValue());
                bitMask |= 1;
            }
        }
        beginStructure.endStructure(descriptor);
        return new SparseArraySurrogate(bitMask, (List) obj, (List) obj2);
    }

    @Override
    public final KSerializer[] b() {
        return new KSerializer[]{this.a};
    }

    @Override
    public final void c(jx3 encoder, Object value) {
        SparseArraySurrogate surrogate = (SparseArraySurrogate) value;
        final SerialDescriptor descriptor = e();
        final jx3 encodeStructure = encoder.a(descriptor);
        encodeStructure.k(descriptor, 0, (KSerializer) SparseArraySurrogate.c[0].getValue(), surrogate.keys);
        encodeStructure.k(descriptor, 1, new ij(this.a), surrogate.values);
        encodeStructure.endStructure(descriptor);
    }

    @Override
    public final KSerializer[] d() {
        return new KSerializer[]{(KSerializer) SparseArraySurrogate.c[0].getValue(), new ij(this.a)};
    }

    @Override
    public final SerialDescriptor e() {
        return this.descriptor;
    }
}
