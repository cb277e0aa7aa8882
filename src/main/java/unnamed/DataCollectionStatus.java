/*
 * Immutable value pairing performance and crash-reporting collection levels with a session
 * sampling rate; equality, hashing and text all come from these three fields.
 */
package unnamed;

public final class DataCollectionStatus {
   public final CollectionLevel performance;
   public final CollectionLevel crashlytics;
   public final double sessionSamplingRate;

   public DataCollectionStatus(CollectionLevel performance, CollectionLevel crashlytics, double sessionSamplingRate) {
      super();
      this.performance = performance;
      this.crashlytics = crashlytics;
      this.sessionSamplingRate = sessionSamplingRate;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof DataCollectionStatus)) {
         return false;
      } else {
         DataCollectionStatus that = (DataCollectionStatus)other;
         // Levels compare by reference; Double.compare treats NaN as equal to NaN and 0.0 as
         // different from -0.0.
         return this.performance == that.performance && this.crashlytics == that.crashlytics && Double.compare(this.sessionSamplingRate, that.sessionSamplingRate) == 0;
      }
   }

   @Override
   public int hashCode() {
      // Double.hashCode follows the same bit pattern that Double.compare uses, so instances that
      // are equal hash alike.
      return (this.performance.hashCode() * 31 + this.crashlytics.hashCode()) * 31 + Double.hashCode(this.sessionSamplingRate);
   }

   @Override
   public String toString() {
      return "DataCollectionStatus(performance=" + this.performance + ", crashlytics=" + this.crashlytics + ", sessionSamplingRate=" + this.sessionSamplingRate + ')';
   }
}
