// Stands in for the common plumbing of the GAIA client SDK's V3 plugins that publish what the device answers (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.GaiaPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.publications.core.Publisher;

/**
 * A feature plugin whose publisher is registered while the plugin is started. Notifications,
 * errors and failures that a feature does not take are dropped.
 */
abstract class V3PublishingPlugin<P extends Publisher<?>> extends V3QTILPlugin {
    protected final P publisher;

    V3PublishingPlugin(QTILFeature feature, GaiaSender sender, P publisher) {
        super(feature, sender);
        this.publisher = publisher;
    }

    @Override
    protected void onStarted() {
        GaiaClientService.getPublicationManager().register(publisher);
    }

    @Override
    protected void onStopped() {
        GaiaClientService.getPublicationManager().unregister(publisher);
    }

    @Override
    public void onNotification(NotificationPacket packet) {
    }

    @Override
    public void onError(ErrorPacket packet, CommandPacket originalPacket) {
    }

    @Override
    public void onFailed(GaiaPacket packet, Reason reason) {
    }
}
