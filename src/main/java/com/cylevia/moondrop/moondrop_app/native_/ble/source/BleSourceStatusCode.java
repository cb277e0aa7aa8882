/*
 * Maps status values from the device to named codes. Unlike the other id enums, its lookup never
 * returns null: unmatched values fall back to UNKNOWN.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source;

import java.util.Iterator;

import unnamed.SyntheticMarker;
import unnamed.CompactList;
import unnamed.EnumEntries;

public enum BleSourceStatusCode {
   OK(0),
   FALSE(1),
   DENIED_BY_MODE(2),
   SAME_SOURCE(3),
   REVISION_CONFLICT(4),
   READ_ONLY_PRESET(14),
   INVALID_OFFSET(16),
   STORAGE_ERROR(17),
   INFO_UNAVAILABLE(18),
   /**
    * UNKNOWN has id 255, so a wire value of 255 matches it directly as well as through the
    * fallback.
    */
   UNKNOWN(255);

   private static final CompactList ENTRIES = EnumEntries.of(values());
   public static final BleSourceStatusCode.Companion Companion = new BleSourceStatusCode.Companion((SyntheticMarker)null);
   private final int id;

   private BleSourceStatusCode(int id) {
      this.id = id;
   }

   public static CompactList getEntries() {
      return ENTRIES;
   }

   public final int getId() {
      return this.id;
   }

   /** The companion's lookup as a static, so that Kotlin callers reach it. */
   public static BleSourceStatusCode fromId(int wire) {
      return Companion.fromId(wire);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(SyntheticMarker marker) {
         this();
      }

      /**
       * The check for 15 runs before the scan because no constant has id 15. Otherwise the lookup
       * is a linear match, for example 16 gives INVALID_OFFSET.
       */
      public final BleSourceStatusCode fromId(int wire) {
         BleSourceStatusCode code;
         // status 15 is also treated as a revision conflict
         if (wire == 15) {
            code = BleSourceStatusCode.REVISION_CONFLICT;
         } else {
            Iterator iterator = BleSourceStatusCode.getEntries().iterator();
            Object match;

            while(true) {
               if (iterator.hasNext()) {
                  match = iterator.next();
                  if (((BleSourceStatusCode)match).getId() != wire) {
                     continue;
                  }
                  break;
               }

               match = null;
               break;
            }

            code = (BleSourceStatusCode)match;
            // Any unlisted value, such as 5 or 200, ends here as UNKNOWN.
            if (code == null) {
               code = BleSourceStatusCode.UNKNOWN;
            }
         }

         return code;
      }
   }
}
