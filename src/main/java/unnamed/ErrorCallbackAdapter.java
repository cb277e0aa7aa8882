/*
 * Adapts a three-argument callback call onto the bound receiver's UsbContext. The first argument
 * is cast to Throwable and the third to CallContext. The second and third arguments go with the
 * context to ElementCallbacks.deliver, and VoidResult.INSTANCE is returned.
 */
package unnamed;

public final class ErrorCallbackAdapter extends BoundFunctionReference implements TriFunction {
    @Override
    public final Object invoke(Object p1, Object p2, Object p3) {
        Throwable error = (Throwable) p1;
        CallContext context = (CallContext) p3;
        UsbContextHolder receiver = (UsbContextHolder) this.receiver;
        UsbContext ucontext = receiver.usbContext;
        // A null UsbContext throws NullPointerException here, before anything is delivered.
        ucontext.getClass();
        ElementCallbacks.deliver(ucontext, p2, context);
        return VoidResult.INSTANCE;
    }

    public ErrorCallbackAdapter(int arity, Object boundReceiver, Class owner, String name, String signature, int flags) {
        super(arity, boundReceiver, owner, name, signature, flags);
    }
}
