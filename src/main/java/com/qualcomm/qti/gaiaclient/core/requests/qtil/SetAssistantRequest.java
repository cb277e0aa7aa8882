/*
 * Passes the chosen voice assistant to the voice UI plugin and reports the outcome to the listener
 * given at construction: completion when the plugin exists, NOT_SUPPORTED otherwise.
 */
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.VoiceAssistant;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.VoiceUIPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

/**
 * Request to set the assistant.
 */
public class SetAssistantRequest extends Request<Void, Void, Reason> {

    /**
     * The assistant to set.
     */
    private final VoiceAssistant assistant;

    /**
     * Constructor.
     * @param listener The request listener.
     */
    public SetAssistantRequest(final VoiceAssistant assistant,
                               final RequestListener<Void, Void, Reason> listener) {
        super(listener);
        // Stored as given; run forwards it to the plugin unchanged, including null.
        this.assistant = assistant;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        VoiceUIPlugin plugin = GaiaClientService.getQtilManager().getVoiceUIPlugin();

        if (plugin != null) {
            // Completion is signalled as soon as the selection is handed to the plugin, with no
            // result value.
            plugin.setSelectedAssistant(this.assistant);
            onComplete(null);

        } else {
            // The failure reason lets the listener tell a missing voice UI plugin apart from a
            // completed selection.
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
