package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.AudioFileStorageCommand;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioFileStoragePlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Request to send a command to the control of the AudioFileStorage plugin.
 */
public class SendAudioFileStorageCommandRequest extends Request<Void, Void, Reason> {

    /**
     * The command to send.
     */
    private final AudioFileStorageCommand command;

    /**
     * The payload parameters.
     */
    private final byte[] payload;

    /**
     * Creates a request to send the command.
     * @param command The command to send.
     * @param payload The command payload.
     */
    public SendAudioFileStorageCommandRequest(final AudioFileStorageCommand command,
                                              final byte[] payload) {
        // Passes a null listener, for callers that do not register one.
        this(command, payload, null);
    }

    /**
     * Creates a request to send the command.
     * @param command The command to send.
     * @param payload The command payload.
     * @param listener The request listener.
     */
    public SendAudioFileStorageCommandRequest(
            final AudioFileStorageCommand command,
            final byte[] payload,
            final RequestListener<Void, Void, Reason> listener) {
        super(listener);
        this.command = command;
        // The payload is copied so later changes to the caller's array cannot alter what is sent.
        // A null payload stays null and reaches the plugin as is.
        this.payload = payload != null ? payload.clone() : null;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        AudioFileStoragePlugin plugin = GaiaClientService.getQtilManager().getAudioFileStoragePlugin();

        if (plugin != null) {
            plugin.sendCommand(command, payload);
            // Completion follows the send directly and carries no result.
            onComplete(null);

        } else {
            // A missing plugin is reported as NOT_SUPPORTED to the listener.
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
