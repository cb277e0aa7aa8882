/*
 * Keeps one shared instance and, when the class loads, builds three FieldTag annotations through
 * EncoderUtil, numbered 1, 2 and 3, each with DefaultOption.DEFAULT.
 */
package unnamed;

public final class ClassRegistrar implements ObjectEncoder2 {
   public static final ClassRegistrar INSTANCE = new ClassRegistrar();

   @Override
   public final void accept(Object value, Object context) {
      // Every path through accept throws: a null value reaches throw null, which raises
      // NullPointerException, and any other value raises ClassCastException.
      if (value == null) {
         ValueHolder holder = (ValueHolder) context;
         throw null;
      }
      throw new ClassCastException();
   }

   static {
      Class<FieldTag> tagType = FieldTag.class;
      DefaultOption option = DefaultOption.DEFAULT;
      EncoderUtil.build(EncoderUtil.annotate(tagType, new ConfigEntry(1, option)));
      Class<FieldTag> tagType1 = FieldTag.class;
      DefaultOption option1 = DefaultOption.DEFAULT;
      EncoderUtil.build(EncoderUtil.annotate(tagType1, new ConfigEntry(2, option1)));
      Class<FieldTag> tagType2 = FieldTag.class;
      DefaultOption option2 = DefaultOption.DEFAULT;
      EncoderUtil.build(EncoderUtil.annotate(tagType2, new ConfigEntry(3, option2)));
   }
}
