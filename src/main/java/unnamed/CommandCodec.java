/*
 * Translates between lists of KeyAction pairs (slot, action) and byte streams of GestureTable
 * records, keeping all state in static fields. encodeSequence and encodeInverted pick actions by
 * slot parity, turn each one into zero or more records through encodeEntry, and convert the joined
 * hex to bytes. encodeEntry may set pendingPadding, which only encodeSequence clears and reads.
 * parseHexString goes the other way: it stores decoded records in entries, runs containsEntry over
 * them to rebuild the group-to-action map in actions, and emits one KeyAction per group. The
 * reversed and flipParity flags steer both directions, so they must be set before encoding or
 * parsing, and containsEntry only sees records once a parse has run.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Encodes and decodes the gesture command table exchanged as 16-character hex records
public abstract class CommandCodec {
   /**
    * Records decoded by the latest parseHexString call, which replaces the list outright;
    * containsEntry scans it.
    */
   public static ArrayList entries = new ArrayList<>();
   /**
    * Maps a group byte to an action code and is cleared and refilled by each parseHexString call;
    * after a parse every one of the six groups has a key, holding 209 when nothing matched.
    */
   public static HashMap actions = new HashMap<>();
   /**
    * reversed and flipParity act as an exclusive-or: when exactly one is true, codeIndex returns
    * the even slot of each pair and encodeSequence encodes even slots; when both are equal, both
    * use odd slots.
    */
   public static boolean reversed = false;
   public static boolean flipParity = false;
   /**
    * Set by encodeEntry for actions 162, 163 and 164. encodeSequence clears it before its loop and
    * appends two trailer records if any entry set it, while encodeInverted can set it but never
    * reads it.
    */
   public static boolean pendingPadding = false;

   /**
    * Linear scan of entries for a record matching both group and code; the record's value is
    * ignored, and a null or empty list gives false.
    */
   public static boolean containsEntry(byte group, short code) {
      ArrayList list = CommandCodec.entries;
      if (list != null && list.size() != 0) {
         for (int i = 0; i < entries.size(); i++) {
            if (((GestureTable) entries.get(i)).group == group && ((GestureTable) entries.get(i)).code == code) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * One KeyAction per group, each with action 209, the same default parseHexString gives groups
    * with no recognised code. Slots come from codeIndex, so the flags decide odd or even: with
    * both flags false the slots are 1, 3, 5, 7, 9, 11.
    */
   public static ArrayList buildDefaults() {
      ArrayList list = new ArrayList<>();
      byte[] groups = new byte[]{GestureTable.GROUP_1, GestureTable.GROUP_2, GestureTable.GROUP_3, GestureTable.GROUP_4, GestureTable.GROUP_5, GestureTable.GROUP_6};

      for (int i = 0; i < 6; i++) {
         list.add(new KeyAction(codeIndex(groups[i]), 209));
      }

      return list;
   }

   public static byte[] encodeSequence(List list) {
      // Cleared first so that padding requested by an earlier call, or by encodeInverted, does not
      // leak into this output.
      pendingPadding = false;
      String result = "";

      for (int i = 0; i < list.size(); i++) {
         KeyAction item = (KeyAction) list.get(i);
         // Keeps only slots of the parity codeIndex currently produces. For example, reversed
         // false and flipParity false keep slots 1, 3, 5 and so on. A negative odd slot, such as
         // the -1 codeIndex returns for an unknown group, gives slot % 2 == -1, matches neither
         // branch and is skipped.
         if (!reversed ? (flipParity && item.slot % 2 == 0 || !flipParity && item.slot % 2 == 1) : (!flipParity && item.slot % 2 == 0 || flipParity && item.slot % 2 == 1)) {
            // Each selected action adds zero, one or several records, concatenated in list order.
            result = StringUtil.builderOf(result).append(encodeEntry(item.slot, item.action)).toString();
         }
      }

      if (pendingPadding) {
         // When any entry asked for padding, a PADDING_GROUP record with code 256 and then a group
         // 0 record with code 257 follow all entries.
         String padded = StringUtil.appendEntry(new GestureTable(GestureTable.PADDING_GROUP, (short) 256), StringUtil.builderOf(result));
         result = StringUtil.appendEntry(new GestureTable((byte) 0, (short) 257), new StringBuilder(padded));
      }

      // An empty selection still yields one all-zero record, so the returned array is never empty.
      if (result.isEmpty()) {
         GestureTable empty = new GestureTable();
         empty.group = 0;
         empty.code = 0;
         empty.value = 0;
         result = StringUtil.appendEntry(empty, StringUtil.builderOf(result));
      }

      return ByteUtil.hexToBytes(result);
   }

   /** Encodes the actions whose slot parity is the opposite of the one used by encodeSequence. */
   public static byte[] encodeInverted(List list) {
      String result = "";

      for (int i = 0; i < list.size(); i++) {
         KeyAction item = (KeyAction) list.get(i);
         // This is the complement of the encodeSequence filter for non-negative slots: with both
         // flags false it keeps slots 2, 4, 6 and so on. Negative odd slots are skipped here too.
         if (!reversed ? (!flipParity && item.slot % 2 == 0 || flipParity && item.slot % 2 == 1) : (flipParity && item.slot % 2 == 0 || !flipParity && item.slot % 2 == 1)) {
            result = StringUtil.builderOf(result).append(encodeEntry(item.slot, item.action)).toString();
         }
      }

      // No padding trailer is added here; an empty result becomes a single group 0, code 0 record.
      return ByteUtil.hexToBytes(result.isEmpty() ? StringUtil.appendEntry(new GestureTable((byte) 0, (short) 0), StringUtil.builderOf(result)) : result);
   }

   /**
    * Maps a slot to its group, then maps an action code to the records written for that group; the
    * returned hex is empty when the action has no record.
    */
   public static String encodeEntry(int slot, int action) {
      byte group;
      // Slots pair up per group: 1 and 2 give GROUP_1, 3 and 4 give GROUP_2, and so on up to 11
      // and 12 for GROUP_6. Any other slot gives group -1, which is still written into records for
      // actions that use the group directly.
      switch (slot) {
         case 1:
         case 2:
            group = GestureTable.GROUP_1;
            break;
         case 3:
         case 4:
            group = GestureTable.GROUP_2;
            break;
         case 5:
         case 6:
            group = GestureTable.GROUP_3;
            break;
         case 7:
         case 8:
            group = GestureTable.GROUP_4;
            break;
         case 9:
         case 10:
            group = GestureTable.GROUP_5;
            break;
         case 11:
         case 12:
            group = GestureTable.GROUP_6;
            break;
         default:
            group = -1;
      }

      String encoded = "";
      // Each case passes the current text to appendEntry, so multi-record actions come out in the
      // order written. For example, slot 4 with action 2 gives a single GROUP_2 record with code
      // 11.
      switch (action) {
         case 0:
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 0), new StringBuilder(encoded));
            break;
         case 1:
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 10), new StringBuilder(encoded));
            break;
         case 2:
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 11), new StringBuilder(encoded));
            break;
         case 3:
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 145), new StringBuilder(encoded));
            break;
         // Actions 4 and 9, and any code not listed, return an empty string.
         case 4:
         case 9:
         default:
            break;
         case 5:
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 144), new StringBuilder(encoded));
            break;
         case 6:
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 90), new StringBuilder(encoded));
            break;
         case 7:
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 91), new StringBuilder(encoded));
            break;
         case 8:
            // Action 8 is the only per-group action written as two records, codes 83 then 85;
            // parseHexString needs both before it maps them back.
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 83), new StringBuilder(encoded));
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 85), new StringBuilder(encoded));
            break;
         case 10:
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 146), new StringBuilder(encoded));
            break;
         case 160:
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 32), new StringBuilder(encoded));
            break;
         case 161:
            // Composite actions 161 and 165 to 170 emit records only for GROUP_3 and GROUP_5, and
            // any other group gets an empty string. The GROUP_3 forms bring in extra auxiliary,
            // alternate or tail records.
            if (group == GestureTable.GROUP_3) {
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3_AUX, (short) 33), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3, (short) 34), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3_TAIL, (short) 24), new StringBuilder(encoded));
            } else if (group == GestureTable.GROUP_5) {
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_5_AUX, (short) 33), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_5, (short) 34), new StringBuilder(encoded));
            }
            break;
         case 162:
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 260), new StringBuilder(encoded));
            // Actions 162, 163 and 164 request the trailer that encodeSequence appends.
            pendingPadding = true;
            break;
         case 163:
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 258), new StringBuilder(encoded));
            pendingPadding = true;
            break;
         case 164:
            if (group == GestureTable.GROUP_3) {
               // For GROUP_3, action 164 moves to GROUP_3_ALT and adds a GROUP_3_TAIL record with
               // code 0; parseHexString looks for this pair to map it back.
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3_ALT, (short) 259), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3_TAIL, (short) 0), new StringBuilder(encoded));
            } else {
               encoded = StringUtil.appendEntry(new GestureTable(group, (short) 259), new StringBuilder(encoded));
            }
            pendingPadding = true;
            break;
         case 165:
            if (group == GestureTable.GROUP_3) {
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3_AUX, (short) 261), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3, (short) 262), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3_TAIL, (short) 24), new StringBuilder(encoded));
            } else if (group == GestureTable.GROUP_5) {
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_5_AUX, (short) 261), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_5, (short) 262), new StringBuilder(encoded));
            }
            break;
         case 166:
            if (group == GestureTable.GROUP_3) {
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3_ALT, (short) 282), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable((byte) 0, (short) 283), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3_TAIL, (short) 0), new StringBuilder(encoded));
            } else if (group == GestureTable.GROUP_5) {
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_5, (short) 282), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_5_AUX, (short) 283), new StringBuilder(encoded));
            }
            break;
         case 167:
            if (group == GestureTable.GROUP_3) {
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3_AUX, (short) 288), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3, (short) 289), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3_TAIL, (short) 24), new StringBuilder(encoded));
            } else if (group == GestureTable.GROUP_5) {
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_5_AUX, (short) 288), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_5, (short) 289), new StringBuilder(encoded));
            }
            break;
         case 168:
            if (group == GestureTable.GROUP_3) {
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3_ALT, (short) 291), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable((byte) 0, (short) 292), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3_TAIL, (short) 0), new StringBuilder(encoded));
            } else if (group == GestureTable.GROUP_5) {
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_5, (short) 291), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_5_AUX, (short) 292), new StringBuilder(encoded));
            }
            break;
         case 169:
            if (group == GestureTable.GROUP_3) {
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3_AUX, (short) 271), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3, (short) 272), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3_TAIL, (short) 24), new StringBuilder(encoded));
            } else if (group == GestureTable.GROUP_5) {
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_5_AUX, (short) 271), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_5, (short) 272), new StringBuilder(encoded));
            }
            break;
         case 170:
            if (group == GestureTable.GROUP_3) {
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_3_ALT, (short) 277), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable((byte) 0, (short) 278), new StringBuilder(encoded));
            } else if (group == GestureTable.GROUP_5) {
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_5, (short) 277), new StringBuilder(encoded));
               encoded = StringUtil.appendEntry(new GestureTable(GestureTable.GROUP_5_AUX, (short) 278), new StringBuilder(encoded));
            }
            break;
         case 208:
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 275), new StringBuilder(encoded));
            break;
         case 210:
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 304), new StringBuilder(encoded));
            break;
         case 211:
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 305), new StringBuilder(encoded));
            break;
         case 212:
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) 330), new StringBuilder(encoded));
            break;
         case 240:
            // The short literal -4095 is the code parseHexString compares against to recover
            // action 240.
            encoded = StringUtil.appendEntry(new GestureTable(group, (short) -4095), new StringBuilder(encoded));
      }

      return encoded;
   }

   /**
    * Reverses the slot-to-group mapping in encodeEntry, returning the lower or upper slot of the
    * group's pair according to the parity flags. GROUP_3_ALT shares GROUP_3's slots, and any other
    * group gives -1.
    */
   public static int codeIndex(byte group) {
      // For example, reversed true and flipParity false make this true, so GROUP_2 yields 4; with
      // both flags equal it yields 3.
      boolean odd = reversed ? !flipParity : flipParity;
      if (group == GestureTable.GROUP_1) {
         return odd ? 2 : 1;
      } else if (group == GestureTable.GROUP_2) {
         return odd ? 4 : 3;
      } else if (group == GestureTable.GROUP_3_ALT || group == GestureTable.GROUP_3) {
         return odd ? 6 : 5;
      } else if (group == GestureTable.GROUP_4) {
         return odd ? 8 : 7;
      } else if (group == GestureTable.GROUP_5) {
         return odd ? 10 : 9;
      } else {
         return group == GestureTable.GROUP_6 ? (odd ? 12 : 11) : -1;
      }
   }

   /**
    * Decodes hex into records, rebuilds entries and actions from them, and returns one KeyAction
    * per group; hex must not be null.
    */
   public static ArrayList parseHexString(String hex) {
      ArrayList result = new ArrayList<>();
      // Case is made uniform before each record reaches hexToBytes.
      String upper = hex.toUpperCase();
      ArrayList registry = GestureTable.registry;
      ArrayList parsed = new ArrayList<>();
      // Integer division drops a trailing partial record: 40 characters give two records, and the
      // last 8 characters are ignored.
      int count = upper.length() / 16;

      // each record is 8 bytes: group, flags, code (little endian), value
      for (int i = 0; i < count; i++) {
         String record = upper.substring(i * 16, (i + 1) * 16);
         GestureTable entry = new GestureTable();
         byte[] bytes = ByteUtil.hexToBytes(record);
         entry.group = bytes[0];
         // flags is static on GestureTable, so after the loop it holds only the last record's
         // byte.
         GestureTable.flags = bytes[1];
         entry.code = ByteUtil.toShort(bytes[3], bytes[2]);
         entry.value = ByteUtil.toInt(new byte[]{bytes[4], bytes[5], bytes[6], bytes[7]});
         parsed.add(entry);
      }

      // entries is replaced before the checks below because containsEntry reads it.
      entries = parsed;
      HashMap map = actions;
      if (map == null) {
         map = new HashMap<>();
         actions = map;
      }

      // Clearing drops actions left from any earlier parse.
      map.clear();
      byte[] groups = new byte[]{GestureTable.GROUP_1, GestureTable.GROUP_2, GestureTable.GROUP_3, GestureTable.GROUP_4, GestureTable.GROUP_5, GestureTable.GROUP_6};

      for (int i = 0; i < 6; i++) {
         // Checks run in a fixed order and each match overwrites the previous one, so when a group
         // carries several recognised codes the last check wins. For example, a group with records
         // of codes 0 and 10 ends with action 1. Codes 256 and 257 from the encodeSequence trailer
         // match no check.
         if (containsEntry(groups[i], (short) 0)) {
            actions.put(groups[i], Integer.valueOf(0));
         }

         if (containsEntry(groups[i], (short) 10)) {
            actions.put(groups[i], Integer.valueOf(1));
         }

         if (containsEntry(groups[i], (short) 11)) {
            actions.put(groups[i], Integer.valueOf(2));
         }

         if (containsEntry(groups[i], (short) 145)) {
            actions.put(groups[i], Integer.valueOf(3));
         }

         if (containsEntry(groups[i], (short) 144)) {
            actions.put(groups[i], Integer.valueOf(5));
         }

         if (containsEntry(groups[i], (short) 90)) {
            actions.put(groups[i], Integer.valueOf(6));
         }

         if (containsEntry(groups[i], (short) 91)) {
            actions.put(groups[i], Integer.valueOf(7));
         }

         // Action 8 needs both codes present in the same group.
         if (containsEntry(groups[i], (short) 83) && containsEntry(groups[i], (short) 85)) {
            actions.put(groups[i], Integer.valueOf(8));
         }

         if (containsEntry(groups[i], (short) 146)) {
            actions.put(groups[i], Integer.valueOf(10));
         }

         if (containsEntry(groups[i], (short) 32)) {
            actions.put(groups[i], Integer.valueOf(160));
         }

         if (containsEntry(groups[i], (short) 275)) {
            actions.put(groups[i], Integer.valueOf(208));
         }

         if (containsEntry(groups[i], (short) 304)) {
            actions.put(groups[i], Integer.valueOf(210));
         }

         if (containsEntry(groups[i], (short) 305)) {
            actions.put(groups[i], Integer.valueOf(211));
         }

         if (containsEntry(groups[i], (short) -4095)) {
            actions.put(groups[i], Integer.valueOf(240));
         }

         if (containsEntry(groups[i], (short) 330)) {
            actions.put(groups[i], Integer.valueOf(212));
         }

         if (containsEntry(groups[i], (short) 260)) {
            actions.put(groups[i], Integer.valueOf(162));
         }

         if (containsEntry(groups[i], (short) 258)) {
            actions.put(groups[i], Integer.valueOf(163));
         }

         if (containsEntry(groups[i], (short) 259)) {
            actions.put(groups[i], Integer.valueOf(164));
         }
      }

      // These multi-record patterns run after the per-group loop and override what it stored for
      // GROUP_3 or GROUP_5. They mirror the records encodeEntry writes for actions 161 and 164 to
      // 170.
      if (containsEntry(GestureTable.GROUP_3_AUX, (short) 33)
         && containsEntry(GestureTable.GROUP_3, (short) 34)
         && containsEntry(GestureTable.GROUP_3_TAIL, (short) 24)) {
         actions.put(GestureTable.GROUP_3, Integer.valueOf(161));
      }

      if (containsEntry(GestureTable.GROUP_5_AUX, (short) 33) && containsEntry(GestureTable.GROUP_5, (short) 34)) {
         actions.put(GestureTable.GROUP_5, Integer.valueOf(161));
      }

      // A GROUP_3_ALT record with code 259 counts as action 164 only when a GROUP_3_TAIL record
      // with code 0 is also present.
      if (containsEntry(GestureTable.GROUP_3_ALT, (short) 259) && containsEntry(GestureTable.GROUP_3_TAIL, (short) 0)) {
         actions.put(GestureTable.GROUP_3, Integer.valueOf(164));
      }

      if (containsEntry(GestureTable.GROUP_5, (short) 259)) {
         actions.put(GestureTable.GROUP_5, Integer.valueOf(164));
      }

      if (containsEntry(GestureTable.GROUP_3_AUX, (short) 261)
         && containsEntry(GestureTable.GROUP_3, (short) 262)
         && containsEntry(GestureTable.GROUP_3_TAIL, (short) 24)) {
         actions.put(GestureTable.GROUP_3, Integer.valueOf(165));
      }

      if (containsEntry(GestureTable.GROUP_5_AUX, (short) 261) && containsEntry(GestureTable.GROUP_5, (short) 262)) {
         actions.put(GestureTable.GROUP_5, Integer.valueOf(165));
      }

      if (containsEntry(GestureTable.GROUP_3_ALT, (short) 282)
         && containsEntry((byte) 0, (short) 283)
         && containsEntry(GestureTable.GROUP_3_TAIL, (short) 0)) {
         actions.put(GestureTable.GROUP_3, Integer.valueOf(166));
      }

      if (containsEntry(GestureTable.GROUP_5, (short) 282) && containsEntry(GestureTable.GROUP_5_AUX, (short) 283)) {
         actions.put(GestureTable.GROUP_5, Integer.valueOf(166));
      }

      if (containsEntry(GestureTable.GROUP_3_AUX, (short) 288)
         && containsEntry(GestureTable.GROUP_3, (short) 289)
         && containsEntry(GestureTable.GROUP_3_TAIL, (short) 24)) {
         actions.put(GestureTable.GROUP_3, Integer.valueOf(167));
      }

      if (containsEntry(GestureTable.GROUP_5_AUX, (short) 288) && containsEntry(GestureTable.GROUP_5, (short) 289)) {
         actions.put(GestureTable.GROUP_5, Integer.valueOf(167));
      }

      if (containsEntry(GestureTable.GROUP_3_ALT, (short) 291)
         && containsEntry((byte) 0, (short) 292)
         && containsEntry(GestureTable.GROUP_3_TAIL, (short) 0)) {
         actions.put(GestureTable.GROUP_3, Integer.valueOf(168));
      }

      if (containsEntry(GestureTable.GROUP_5, (short) 291) && containsEntry(GestureTable.GROUP_5_AUX, (short) 292)) {
         actions.put(GestureTable.GROUP_5, Integer.valueOf(168));
      }

      if (containsEntry(GestureTable.GROUP_3_AUX, (short) 271)
         && containsEntry(GestureTable.GROUP_3, (short) 272)
         && containsEntry(GestureTable.GROUP_3_TAIL, (short) 24)) {
         actions.put(GestureTable.GROUP_3, Integer.valueOf(169));
      }

      if (containsEntry(GestureTable.GROUP_5_AUX, (short) 271) && containsEntry(GestureTable.GROUP_5, (short) 272)) {
         actions.put(GestureTable.GROUP_5, Integer.valueOf(169));
      }

      if (containsEntry(GestureTable.GROUP_3_ALT, (short) 277) && containsEntry((byte) 0, (short) 278)) {
         actions.put(GestureTable.GROUP_3, Integer.valueOf(170));
      }

      if (containsEntry(GestureTable.GROUP_5, (short) 277) && containsEntry(GestureTable.GROUP_5_AUX, (short) 278)) {
         actions.put(GestureTable.GROUP_5, Integer.valueOf(170));
      }

      // groups without any recognised action get the default action 209
      ArrayList missing = new ArrayList<>();

      // The labeled continue moves to the next group as soon as any key equals it, so only groups
      // absent from actions reach missing. They are added after the scan, not during it.
      groupLoop:
      for (int i = 0; i < 6; i++) {
         Iterator iterator = actions.entrySet().iterator();

         while (iterator.hasNext()) {
            if (((Byte) ((Map.Entry) iterator.next()).getKey()).byteValue() == groups[i]) {
               continue groupLoop;
            }
         }

         missing.add(Byte.valueOf(groups[i]));
      }

      for (int i = 0; i < missing.size(); i++) {
         actions.put((Byte) missing.get(i), Integer.valueOf(209));
      }

      HashMap filled = actions;
      // After filling, actions holds a key for every group. This loop builds one KeyAction per key
      // in HashMap iteration order, which is unspecified and not sorted by group or slot.
      if (filled != null && filled.size() != 0) {
         Iterator iterator = actions.entrySet().iterator();

         while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Slots come from codeIndex with the current flags, so the same hex parses to odd or
            // even slots depending on reversed and flipParity. For example, a GROUP_2 record with
            // code 11 and both flags false becomes KeyAction(3, 2).
            result.add(new KeyAction(codeIndex(((Byte) entry.getKey()).byteValue()), ((Integer) entry.getValue()).intValue()));
         }
      }

      return result;
   }
}
