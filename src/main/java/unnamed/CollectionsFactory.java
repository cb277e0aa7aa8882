/*
 * newArrayList copies the given elements into a presized ArrayList, and transformList hands source
 * and function to wl2 for RandomAccess lists or to xl2 otherwise.
 */
package unnamed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

public abstract class CollectionsFactory {
    public static ArrayList newArrayList(Object... elements) {
      int arraySize = elements.length;
      dw5.a(arraySize, "arraySize");
      // Summing in long keeps large sizes from overflowing int: 20 elements gives 20 + 5 + 2 = 27.
      int capacity = j86.e((long)arraySize + 5L + (long)(arraySize / 10));
      ArrayList list = new ArrayList(capacity);
      Collections.addAll(list, elements);
      return list;
   }

   public static AbstractList transformList(List source, ux1 function) {
      return (AbstractList)(source instanceof RandomAccess ? new wl2(source, function) : new xl2(source, function));
   }
}
