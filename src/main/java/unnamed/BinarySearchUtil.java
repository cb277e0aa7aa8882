/*
 * Binary-searches the values array of a SortedKeys for the value one above the given key, using
 * the standard halving loop.
 */
package unnamed;

public abstract class BinarySearchUtil {
   // Returns the index of key + 1 in the sorted values, or its insertion point when absent.
   public static final int binarySearch(SortedKeys $this$binarySearch, final int key) {
      int[] keys = $this$binarySearch.values;
      int fromIndex = key;
      int key2 = fromIndex + 1;
      int high = $this$binarySearch.keys.length - 1;
      int i = 0;
      int middle;

      while (true) {
         if (i > high) {
            middle = -(i + 1);
            break;
         } else {
            middle = i + high >>> 1;
            int keyAtMiddle = keys[middle];
            if (keyAtMiddle < key2) {
               i = middle + 1;
            } else if (keyAtMiddle <= key2) {
               break;
            } else {
               high = middle - 1;
            }
         }
      }

      // When the value is absent the loop leaves middle at -(i+1), and ~middle turns that back
      // into i. For example, with values [2,5,9] and key 5 the search looks for 6, ends with i=2,
      // and returns 2.
      return middle >= 0 ? middle : ~middle;
   }
}
