/*
 * Failure that keeps the numeric response code; the header map is accepted but not stored.
 */
package unnamed;

import java.util.Map;

public final class HttpResponseException extends y72 {
   public final int responseCode;

   public HttpResponseException(int responseCode, jw0 spec, Map headerFields) {
      super(2004, spec, jy2.g(responseCode, "Response code: "));
      this.responseCode = responseCode;
   }
}
