/*
 * Singleton ObjectEncoder2 whose class initialization builds four EventType field descriptors, and
 * whose encode throws in every case.
 */
package unnamed;

public final class ConverterRegistrar implements ObjectEncoder2 {

   public static final ConverterRegistrar INSTANCE = new ConverterRegistrar();

   // Builds the descriptors for tags 1 to 4; the results are not kept.
   static {
      Utils.build(Utils.entryOf(EventType.class, new FieldTag(1, TagEncoding.DEFAULT)));
      Utils.build(Utils.entryOf(EventType.class, new FieldTag(2, TagEncoding.DEFAULT)));
      Utils.build(Utils.entryOf(EventType.class, new FieldTag(3, TagEncoding.DEFAULT)));
      Utils.build(Utils.entryOf(EventType.class, new FieldTag(4, TagEncoding.DEFAULT)));
   }

   @Override
   public void encode(Object object, Object target) {
      // A null object casts target first, failing with ClassCastException for a non-null
      // non-ValueHolder; otherwise throw null raises NullPointerException.
      if (object == null) {
         ValueHolder context = (ValueHolder) target;
         throw null;
      }
      // Any non-null object ends in ClassCastException.
      throw new ClassCastException();
   }
}
