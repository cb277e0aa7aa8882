/*
 * Message carrying a firmware update status result. toString starts the text with its class name
 * and result= and passes the builder, the result and a closing brace to EventBus.appendAndClose.
 */
package unnamed;

public final class FirmwareUpdateStatusResponse extends BaseMessage {
   public int result;

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("FirmwareUpdateStatusResponse{result=");
      return EventBus.appendAndClose(builder, this.result, '}');
   }

   public FirmwareUpdateStatusResponse(int id) {
      super(id);
   }
}
