// Stands in for the GAIA client SDK's packet sender (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.core.sending;

import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.data.Reason;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.V3Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.CommandPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ErrorPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.NotificationPacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.ResponsePacket;
import com.qualcomm.qti.gaiaclient.core.gaia.core.v3.packets.V3Packet;
import com.qualcomm.qti.gaiaclient.core.utils.SynchronizedListMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The GAIA session over one link. Sends the plugins' commands, keeps each one until the device
 * answers it (matched by vendor, feature and command id, oldest first) or its timeout runs out, and
 * hands every received packet to the started plugin of its feature.
 */
public final class GaiaSender {
    private static final String TAG = "GaiaSender";

    /** Where the packet bytes go: the transport frames them and writes them to the device. */
    public interface Link {
        /** Queues the bytes for the device; false if the link cannot take them. */
        boolean sendData(byte[] packet);
    }

    private final Link link;
    private final Map<Integer, V3Plugin> plugins = new ConcurrentHashMap<>();
    private final SynchronizedListMap<Integer, Pending> pending = new SynchronizedListMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "gaia-timeouts");
        thread.setDaemon(true);
        return thread;
    });

    public GaiaSender(Link link) {
        this.link = link;
    }

    public void register(V3Plugin plugin) {
        plugins.put(featureKey(plugin.getVendorId(), plugin.getFeatureId()), plugin);
    }

    public void unregister(V3Plugin plugin) {
        plugins.remove(featureKey(plugin.getVendorId(), plugin.getFeatureId()), plugin);
    }

    public void send(V3Plugin plugin, CommandPacket packet, Parameters parameters) {
        Parameters sending = parameters != null ? parameters : Parameters.DEFAULT;
        Pending entry = null;
        if (sending.expectsAnswer()) {
            entry = new Pending(plugin, packet);
            pending.put(packet.getKey(), entry);
            if (sending.hasTimeout()) {
                Pending timed = entry;
                entry.timeout = timer.schedule(() -> onTimeout(timed), sending.getTimeoutMs(), TimeUnit.MILLISECONDS);
            }
        }
        Reason failure = null;
        try {
            if (!link.sendData(packet.getBytes())) {
                failure = Reason.NOT_CONNECTED;
            }
        } catch (IllegalArgumentException e) {
            // too long for the transport's frame
            failure = Reason.SENDING_FAILED;
        }
        if (failure != null) {
            if (entry != null) {
                cancel(entry);
            }
            plugin.onFailed(packet, failure);
            return;
        }
        if (sending.getOnSent() != null) {
            sending.getOnSent().run();
        }
    }

    /** Reads one received packet and hands it to its plugin. */
    public void onPacketReceived(byte[] bytes) {
        V3Packet packet = V3Packet.fromBytes(bytes);
        if (packet == null) {
            Log.w(TAG, "[onPacketReceived] unreadable packet of " + (bytes == null ? 0 : bytes.length) + " bytes");
            return;
        }
        CommandPacket original = null;
        if (!(packet instanceof NotificationPacket)) {
            Pending entry = pending.poll(packet.getKey());
            if (entry != null && entry.finish()) {
                original = entry.packet;
            }
        }
        V3Plugin plugin = plugins.get(featureKey(packet.getVendorId(), packet.getFeature()));
        if (plugin == null) {
            Log.w(TAG, "[onPacketReceived] no started plugin for " + packet);
            return;
        }
        if (packet instanceof ResponsePacket) {
            plugin.onResponse((ResponsePacket) packet, original);
        } else if (packet instanceof ErrorPacket) {
            plugin.onError((ErrorPacket) packet, original);
        } else {
            plugin.onNotification((NotificationPacket) packet);
        }
    }

    /** The link is gone: every command still waiting for an answer fails with the reason. */
    public void release(Reason reason) {
        pending.clear(entry -> {
            if (entry.finish()) {
                entry.plugin.onFailed(entry.packet, reason);
            }
        });
        timer.shutdownNow();
    }

    private void onTimeout(Pending entry) {
        pending.remove(entry.packet.getKey(), entry);
        if (entry.finish()) {
            entry.plugin.onFailed(entry.packet, Reason.TIME_OUT);
        }
    }

    private void cancel(Pending entry) {
        pending.remove(entry.packet.getKey(), entry);
        entry.finish();
    }

    private static int featureKey(int vendorId, int featureId) {
        return vendorId << 16 | featureId;
    }

    private static final class Pending {
        final V3Plugin plugin;
        final CommandPacket packet;
        volatile ScheduledFuture<?> timeout;
        private final AtomicBoolean finished = new AtomicBoolean();

        Pending(V3Plugin plugin, CommandPacket packet) {
            this.plugin = plugin;
            this.packet = packet;
        }

        /** True for the first of answer, timeout or release to come; it stops the timer. */
        boolean finish() {
            if (!finished.compareAndSet(false, true)) {
                return false;
            }
            ScheduledFuture<?> running = timeout;
            if (running != null) {
                running.cancel(false);
            }
            return true;
        }
    }
}
