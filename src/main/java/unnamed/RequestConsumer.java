/*
 * Routes each accepted object to the upgrade interceptor according to kind. Kinds 0 and 1 pass a
 * request, and any other kind passes a response.
 */
package unnamed;

public final class RequestConsumer implements Consumer3 {

  public final int kind;
  public final UpgradeState2Interceptor target;

  public RequestConsumer(UpgradeState2Interceptor upgradeState2, int kind) {
    this.kind = kind;
    this.target = upgradeState2;
  }

  @Override
  public final void accept(Object obj) {
    int i = this.kind;
    UpgradeState2Interceptor upgradeState2Interceptor = this.target;
    switch (i) {
      case 0:
        Request2 request2 = (Request2) obj;
        upgradeState2Interceptor.onRequest(request2);
        return;
      case 1:
        Request2 request = (Request2) obj;
        upgradeState2Interceptor.onRequest(request);
        // Kind 1 also stores the request as the frame's pending request, and Checks.require
        // rejects the call if one is already pending.
        CommandFrame commandFrame = (CommandFrame) upgradeState2Interceptor.requestFrame;
        Checks.require("Pending request should be null", commandFrame.pendingRequest == null);
        commandFrame.pendingRequest = request;
        return;
      default:
        Response2 response2 = (Response2) obj;
        upgradeState2Interceptor.onResponse(response2);
        return;
    }
  }
}
