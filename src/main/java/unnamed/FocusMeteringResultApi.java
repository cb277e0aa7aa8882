/*
 * Sends a FocusMeteringResult to Dart as a new instance over a Flutter BasicMessageChannel. When
 * calls are ignored it reports an error. When the scheduler says to skip the result it does
 * nothing. Otherwise it sends the result's id and success flag.
 */
package unnamed;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

public abstract class FocusMeteringResultApi {
    public final Plugin2 binding;

    public FocusMeteringResultApi(Plugin2 binding) {
        this.binding = binding;
    }

    public final void sendResult(FocusMeteringResult genericArr, final ReplyTarget reply) {
        Object replyId = reply.type;
        FocusMeteringResultApi focusMeteringResultApi = this;
        Plugin2 plugin2 = focusMeteringResultApi.binding;
        final HandlerScheduler scheduler = plugin2.scheduler;

        // The error goes out through ReplyUtils, keyed by the reply's type, and nothing is sent on
        // the channel.
        if (plugin2.ignoreCalls) {
            final ErrorPayload error = new ErrorPayload("ignore-calls-error", "Calls to Dart are being ignored.", "");
            final ErrorHolder errorHolder = new ErrorHolder(error);
            ReplyUtils.reportError("FocusMeteringResult", replyId, ResultWrapper.wrap(errorHolder));
            return;
        }

        // A skipped result returns without invoking the reply at all.
        if (scheduler.shouldSkip(genericArr)) {
            return;
        }

        // Arguments are sent in order, first the scheduler's id for the result and then its
        // success flag; the answer from Dart comes back through replyHandler.
        final Object[] objects_params = new Object[2];
        long newInstance_id2 = scheduler.getId(genericArr);
        boolean newInstance_isSuccess = genericArr.successful;
        BinaryMessenger messenger = plugin2.messenger;
        MessageCodec messageCodec = plugin2.createCodec();
        String message_channel = "dev.flutter.pigeon.camera_android_camerax.FocusMeteringResult.pigeon_newInstance";
        BasicMessageChannel channel = new BasicMessageChannel(messenger, message_channel, messageCodec);
        objects_params[0] = newInstance_id2;
        objects_params[1] = newInstance_isSuccess;
        ReplyHandler replyHandler = new ReplyHandler(reply, 26);
        channel.send(MessageWrapper.wrap(objects_params), replyHandler);
    }
}
