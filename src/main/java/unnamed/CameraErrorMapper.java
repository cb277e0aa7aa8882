/*
 * Turns an int error code into a CameraError. Unknown codes are instead passed by name to
 * ErrorReporter.report, and the method returns null. Codes 0, 5, 7, 8 and 11 to 13 map to
 * CameraError(6); 1 and 6 map to 2; 2 maps to 1; 3 maps to 5; 4 maps to 3; 9 maps to 4; 10 maps to
 * 7. Separately, isRetryableError accepts only 1, 2, 4 and 6.
 */
package unnamed;

public abstract class CameraErrorMapper {
   public static CameraError mapCameraError(int error) {
      if (error != 0) {
         if (error != 1) {
            if (error != 2) {
               if (error != 3) {
                  if (error == 4) {
                     return new CameraError(3);
                  }

                  if (error != 5) {
                     if (error == 6) {
                        return new CameraError(2);
                     }

                     if (error != 7 && error != 8) {
                        if (error == 9) {
                           return new CameraError(4);
                        }

                        if (error == 10) {
                           return new CameraError(7);
                        }

                        if (error != 11 && error != 12 && error != 13) {
                           // Any code outside 0 to 13, such as 14 or -1, reaches this line.
                           ErrorReporter.report(CameraErrorCodes.name(error), "Unexpected CameraError: ");
                           return null;
                        }
                     }
                  }

                  return new CameraError(6);
               }

               return new CameraError(5);
            }

            return new CameraError(1);
         }

         return new CameraError(2);
      } else {
         return new CameraError(6);
      }
   }

   public static boolean isRetryableError(int error) {
      return error == 6 || error == 1 || error == 2 || error == 4;
   }
}
