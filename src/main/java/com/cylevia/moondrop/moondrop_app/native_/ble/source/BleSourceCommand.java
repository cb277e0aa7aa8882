/*
 * Lists the protocol commands, each carrying a numeric wire id. The companion maps a received id
 * back to its constant, and fromId exposes that lookup statically.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source;

import java.util.Iterator;

import unnamed.SyntheticMarker;
import unnamed.CompactList;
import unnamed.EnumEntries;

/**
 * Ids 0 to 15 run without gaps, then 17, 19, 21 and 23 follow. So 16, 18, 20 and 22 have no
 * constant, and fromId returns null for them.
 */
public enum BleSourceCommand {
   GET_FW_VERSION(0),
   GET_AUDIO_SOURCE(1),
   SET_AUDIO_SOURCE(2),
   GET_CAPABILITY(3),
   SET_POWER_OFF(4),
   GET_DEVICE_VOLUME(5),
   SET_DEVICE_VOLUME(6),
   GET_PRESET_EQ(7),
   SET_PRESET_EQ(8),
   GET_PEQ_CONFIG(9),
   SET_PEQ_PREGAIN(10),
   GET_PEQ_POINT(11),
   SET_PEQ_POINT(12),
   COMMIT_PEQ(13),
   GET_MIC_GAIN(14),
   SET_MIC_GAIN(15),
   GET_EARBUD_COLOR(17),
   GET_EARBUD_LANGUAGE(19),
   GET_EARBUD_SN_LEFT(21),
   GET_EARBUD_SN_RIGHT(23);

   /**
    * Built once from values() in declaration order; fromId scans this list.
    */
   private static final CompactList ENTRIES = EnumEntries.of(values());
   public static final BleSourceCommand.Companion Companion = new BleSourceCommand.Companion((SyntheticMarker)null);
   private final int id;

   private BleSourceCommand(int id) {
      this.id = id;
   }

   public static CompactList getEntries() {
      return ENTRIES;
   }

   public final int getId() {
      return this.id;
   }

   /** The companion's lookup as a static, so that Kotlin callers reach it. */
   public static BleSourceCommand fromId(int wire) {
      return Companion.fromId(wire);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(SyntheticMarker marker) {
         this();
      }

      /**
       * Linear scan that returns the first constant whose id equals wire, or null when none does.
       * For example, 12 gives SET_PEQ_POINT and 16 gives null, so callers must handle null.
       */
      public final BleSourceCommand fromId(int wire) {
         Iterator iterator = BleSourceCommand.getEntries().iterator();

         Object match;
         while(true) {
            if (iterator.hasNext()) {
               Object element = iterator.next();
               if (((BleSourceCommand)element).getId() != wire) {
                  continue;
               }

               match = element;
               break;
            }

            match = null;
            break;
         }

         return (BleSourceCommand)match;
      }
   }
}
