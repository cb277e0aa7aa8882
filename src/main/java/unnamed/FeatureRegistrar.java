/*
 * Exposes one shared encoder instance; loading the class also builds four FieldTag property
 * descriptors, numbered 1 to 4 with the default number encoding, and keeps none of the results.
 */
package unnamed;

public final class FeatureRegistrar implements ObjectEncoder {
   public static final FeatureRegistrar INSTANCE;

   public FeatureRegistrar() {
   }

   @Override
   public final void encode(Object value, Object context) {
      // Never returns normally: a null value first casts context to ValueHolder, so a context of
      // another type throws ClassCastException, and then throw null raises NullPointerException;
      // any non-null value throws ClassCastException.
      if (value == null) {
         ValueHolder holder = (ValueHolder) context;
         throw null;
      }
      throw new ClassCastException();
   }

   static {
      INSTANCE = new FeatureRegistrar();
      Class<FieldTag> tagType1 = FieldTag.class;
      NumberEncoding encoding1 = NumberEncoding.DEFAULT;
      CommonHelpers.descriptorOf(CommonHelpers.propertyOf(tagType1, new FieldTagValue(1, encoding1)));
      Class<FieldTag> tagType2 = FieldTag.class;
      NumberEncoding encoding2 = NumberEncoding.DEFAULT;
      CommonHelpers.descriptorOf(CommonHelpers.propertyOf(tagType2, new FieldTagValue(2, encoding2)));
      Class<FieldTag> tagType3 = FieldTag.class;
      NumberEncoding encoding3 = NumberEncoding.DEFAULT;
      CommonHelpers.descriptorOf(CommonHelpers.propertyOf(tagType3, new FieldTagValue(3, encoding3)));
      Class<FieldTag> tagType4 = FieldTag.class;
      NumberEncoding encoding4 = NumberEncoding.DEFAULT;
      CommonHelpers.descriptorOf(CommonHelpers.propertyOf(tagType4, new FieldTagValue(4, encoding4)));
   }
}
