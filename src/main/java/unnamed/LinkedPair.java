package unnamed;

public final class LinkedPair {
   public final ImageReaderWrapper first;
   public final ym2 second;

   public LinkedPair(ImageReaderWrapper first, ym2 second) {
      this.first = first;
      this.second = second;
   }
}
