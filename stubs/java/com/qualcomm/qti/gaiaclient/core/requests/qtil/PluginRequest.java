// Stands in for the common body of the GAIA client SDK's one-call plugin requests (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.requests.qtil;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.QTILManager;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Hands one call to one feature plugin. Ends as soon as the plugin has sent it; NOT_SUPPORTED
 * without the plugin.
 */
abstract class PluginRequest<P> extends Request<Void, Void, Reason> {
    private final Function<QTILManager, P> plugin;
    private final Consumer<P> call;

    PluginRequest(final RequestListener<Void, Void, Reason> listener, final Function<QTILManager, P> plugin,
                  final Consumer<P> call) {
        super(listener);
        this.plugin = plugin;
        this.call = call;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void run(Context context) {
        P plugin = this.plugin.apply(GaiaClientService.getQtilManager());
        if (plugin != null) {
            call.accept(plugin);
            onComplete(null);
        } else {
            onError(Reason.NOT_SUPPORTED);
        }
    }
}
