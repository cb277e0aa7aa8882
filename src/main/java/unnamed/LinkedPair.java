/*
 * Holds one ImageReaderWrapper and one LinkedPairSecond in final fields; neither is checked for
 * null.
 */
package unnamed;

public final class LinkedPair {
   public final ImageReaderWrapper first;
   public final LinkedPairSecond second;

   public LinkedPair(ImageReaderWrapper first, LinkedPairSecond second) {
      this.first = first;
      this.second = second;
   }
}
