package unnamed;

import com.airoha.sdk.api.utils.AirohaMessageID;

/** One device-control request: what to ask, the message the answer comes as, and who hears it. */
public final class CommandRequest {
    public final CommandType type;
    public final AirohaMessageID messageId;
    public final StatusHandler resultHandler;

    public CommandRequest(CommandType type, AirohaMessageID messageId, StatusHandler resultHandler) {
        this.type = type;
        this.messageId = messageId;
        this.resultHandler = resultHandler;
    }
}
