/*
 * Maps the notification ids 134, 135 and 136 to constants and back. The lookup works the same way
 * as for BleSourceCommand.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source;

import java.util.Iterator;

import unnamed.SyntheticMarker;
import unnamed.CompactList;
import unnamed.EnumEntries;

public enum BleSourceNotificationId {
   PRESET_EQ_CHANGED(134),
   PEQ_COMMITTED(135),
   MIC_GAIN_CHANGED(136);

   private static final CompactList ENTRIES = EnumEntries.of(values());
   public static final BleSourceNotificationId.Companion Companion = new BleSourceNotificationId.Companion((SyntheticMarker)null);
   /**
    * Wire value compared by fromId; all three ids fall in 134 to 136.
    */
   private final int id;

   private BleSourceNotificationId(int id) {
      this.id = id;
   }

   public static CompactList getEntries() {
      return ENTRIES;
   }

   public final int getId() {
      return this.id;
   }

   /** The companion's lookup as a static, so that Kotlin callers reach it. */
   public static BleSourceNotificationId fromId(int wire) {
      return Companion.fromId(wire);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(SyntheticMarker marker) {
         this();
      }

      /**
       * Scans the entries in declaration order. Any id outside the three defined values gives
       * null. For example, 135 gives PEQ_COMMITTED and 137 gives null.
       */
      public final BleSourceNotificationId fromId(int wire) {
         Iterator iterator = BleSourceNotificationId.getEntries().iterator();

         Object match;
         while(true) {
            if (iterator.hasNext()) {
               Object element = iterator.next();
               if (((BleSourceNotificationId)element).getId() != wire) {
                  continue;
               }

               match = element;
               break;
            }

            match = null;
            break;
         }

         return (BleSourceNotificationId)match;
      }
   }
}
