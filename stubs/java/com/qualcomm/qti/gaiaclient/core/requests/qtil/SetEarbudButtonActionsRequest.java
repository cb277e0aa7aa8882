// Stands in for the GAIA client SDK's SetEarbudButtonActionsRequest (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.EarbudActionPosition;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EarbudPlugin;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;

import java.io.ByteArrayOutputStream;

/**
 * Sets the button actions. The command is the enabled flag, then one byte per button (position
 * bits | action); the plugin takes one array per earbud, each starting with the enabled flag and
 * holding the buttons of that earbud (L or LR for the left one, R or LR for the right one).
 */
public class SetEarbudButtonActionsRequest extends Request<Void, Void, Reason> {
    private final byte[] actions;

    public SetEarbudButtonActionsRequest(final byte[] actions) {
        super(null);
        this.actions = actions;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        EarbudPlugin plugin = GaiaClientService.getQtilManager().getEarbudPlugin();
        if (plugin == null || actions == null || actions.length == 0) {
            onError(plugin == null ? Reason.NOT_SUPPORTED : Reason.INVALID_PARAMETERS);
            return;
        }
        plugin.updateEarbudButtonActions(
                earbud(EarbudActionPosition.L.getValue()), earbud(EarbudActionPosition.R.getValue()));
        onComplete(null);
    }

    private byte[] earbud(int position) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(actions[0]);
        for (int i = 1; i < actions.length; i++) {
            if ((actions[i] & position) != 0) {
                bytes.write(actions[i]);
            }
        }
        return bytes.toByteArray();
    }
}
