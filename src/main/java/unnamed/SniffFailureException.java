/*
 * Parse failure with no cause whose message adds the collected sniff failures after the base
 * message whenever any exist.
 */
package unnamed;

import java.util.AbstractCollection;

public final class SniffFailureException extends ParseFailure {
   public final BaseImmutableList failures;

   public SniffFailureException(String message, ImmutableObjectList sniffFailures) {
      super((String) message, (Throwable) null, false, 1);
      this.failures = BaseImmutableList.copyOf(sniffFailures);
   }

   @Override
   public final String getMessage() {
      String message = super.getMessage();
      AbstractCollection failures = this.failures;
      if (!failures.isEmpty()) {
         // For base message x this yields x, a line break, then "sniff failures: " followed by the
         // collection's string form.
         return new StringBuilder(message).append("\nsniff failures: ").append(failures).toString();
      }
      return message;
   }
}
