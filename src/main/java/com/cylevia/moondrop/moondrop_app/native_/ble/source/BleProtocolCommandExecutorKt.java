/*
 * Wraps the untyped executor callback so that callers get a typed result. The extractor maps the
 * generic response to T, and errors are forwarded unchanged to the caller's callback.
 */
package com.cylevia.moondrop.moondrop_app.native_.ble.source;

import kotlin.jvm.functions.Function1;

public final class BleProtocolCommandExecutorKt {
   /**
    * If the extractor yields null, the caller gets PROTOCOL_ERROR, with the command name, "
    * returned " and the response's simple class name as the message. The unchecked cast to T
    * relies on the extractor's declared result type.
    */
   public static final <T> void executeTyped(BleProtocolCommandExecutor executor, BleSourceCommand command, byte[] payload, BleSourceSwitchCallback<T> callback, Function1<? super BleSourceResponse, ? extends T> extractor) {
      executor.executeProtocolCommand(command, payload, new BleSourceSwitchCallback<BleSourceResponse>() {
         @Override
         public void onSuccess(BleSourceResponse result) {
            Object typed = extractor.invoke(result);
            BleSourceSwitchCallback<T> target = callback;
            // a null extraction means the response was of an unexpected type
            if (typed == null) {
               target.onError(BleSourceSwitchError.PROTOCOL_ERROR, command.name() + " returned " + result.getClass().getSimpleName());
            } else {
               target.onSuccess((T)typed);
            }
         }

         @Override
         public void onError(BleSourceSwitchError errorType, String message) {
            callback.onError(errorType, message);
         }
      });
   }
}
