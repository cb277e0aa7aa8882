/*
 * m maps its request number to a result: 1 returns the byte 1, 3 a gq5 built on the default
 * instance, 4 a new ProtoMessage, 5 an e16 wrapping the default instance, 6 the default instance
 * itself, and any other number null. The static block registers DEFAULT_INSTANCE with bl5.h when
 * the class loads.
 */
package unnamed;

public final class ProtoMessage extends bl5 implements bp5 {
   private static final ProtoMessage DEFAULT_INSTANCE = new ProtoMessage();
   private int bitField;
   private boolean flag;
   private g85 detail;

   static {
      bl5.h(ProtoMessage.class, DEFAULT_INSTANCE);
   }

   @Override
   public final Object m(int method, bl5 argument) {
      int index = method - 1;
      Object result;
      if (index != 0) {
         if (index != 2) {
            if (index == 3) {
               result = new ProtoMessage();
            } else if (index != 4) {
               if (index != 5) {
                  result = null;
               } else {
                  result = DEFAULT_INSTANCE;
               }
            } else {
               result = new e16(DEFAULT_INSTANCE);
            }
         } else {
            Object[] objects = new Object[]{"", "", ""};
            result = new gq5(DEFAULT_INSTANCE, "", objects);
         }
      } else {
         result = (byte)1;
      }

      return result;
   }
}
