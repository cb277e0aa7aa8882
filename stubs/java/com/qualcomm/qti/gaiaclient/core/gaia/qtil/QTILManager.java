// Stands in for the GAIA client SDK's feature plugin registry (outside code, written from this app's callers).
package com.qualcomm.qti.gaiaclient.core.gaia.qtil;

import android.util.Log;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.gaia.core.sending.GaiaSender;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.Feature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.QTILFeature;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.ANCPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AncV2Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioCurationPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioFileStoragePlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.AudioResourcePlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BasicPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BatteryPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.BtAddressPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.CodecPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.DybassPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EarbudPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.GainPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.GestureConfigurationPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LedPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.LrChannelPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.OnebringtwoPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.PowerControlPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.PowerTimeoutPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.SensorPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.SpatialAudioPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.TouchV2Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.TouchV3Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.TouchV4Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.UpgradePlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.VoicePlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.VoiceProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.VoiceUIPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3AncV2Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3AudioCurationPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3BatteryPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3EarbudPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3MusicProcessingPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3AudioFileStoragePlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3AudioResourcePlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3BasicPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3BtAddressPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3CodecPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3DybassPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3GainPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3LedPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3LrChannelPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3OnebringtwoPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3PowerControlPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3PowerTimeoutPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3QTILPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3SensorPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3SpatialAudioPlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3TouchV2Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3TouchV3Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3TouchV4Plugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3UpgradePlugin;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.v3.V3VoicePlugin;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.publishers.QTILFeaturesPublisher;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Keeps the feature plugins of the linked device. When the link is up, the Basic plugin lists the
 * device's features; a plugin is made and started for each feature this client has one for, and
 * the ready callback runs. When the link goes, every plugin is stopped and dropped. A getter gives
 * null for a feature the device did not list.
 */
public final class QTILManager {
    private static final String TAG = "QTILManager";

    /** The V3 plugin of each feature this client can run. */
    private static final Map<QTILFeature, Function<GaiaSender, V3QTILPlugin>> FACTORIES = new EnumMap<>(QTILFeature.class);

    static {
        FACTORIES.put(QTILFeature.ANC_V2, V3AncV2Plugin::new);
        FACTORIES.put(QTILFeature.AUDIO_CURATION, V3AudioCurationPlugin::new);
        FACTORIES.put(QTILFeature.BATTERY, V3BatteryPlugin::new);
        FACTORIES.put(QTILFeature.EARBUD, V3EarbudPlugin::new);
        FACTORIES.put(QTILFeature.MUSIC_PROCESSING, V3MusicProcessingPlugin::new);
        FACTORIES.put(QTILFeature.AUDIO_FILE_STORAGE, V3AudioFileStoragePlugin::new);
        FACTORIES.put(QTILFeature.AUDIO_RESOURCE, V3AudioResourcePlugin::new);
        FACTORIES.put(QTILFeature.BT_ADDRESS, V3BtAddressPlugin::new);
        FACTORIES.put(QTILFeature.CODEC_TYPE, V3CodecPlugin::new);
        FACTORIES.put(QTILFeature.DAC_GAIN, V3GainPlugin::new);
        FACTORIES.put(QTILFeature.DYBASS, V3DybassPlugin::new);
        FACTORIES.put(QTILFeature.LED, V3LedPlugin::new);
        FACTORIES.put(QTILFeature.LIGHT_SENSOR, V3SensorPlugin::new);
        FACTORIES.put(QTILFeature.LR_CHANNEL, V3LrChannelPlugin::new);
        FACTORIES.put(QTILFeature.ONEBRINGTWO, V3OnebringtwoPlugin::new);
        FACTORIES.put(QTILFeature.POWER_CONTROL, V3PowerControlPlugin::new);
        FACTORIES.put(QTILFeature.POWER_TIMEOUT, V3PowerTimeoutPlugin::new);
        FACTORIES.put(QTILFeature.SPATIAL_AUDIO, V3SpatialAudioPlugin::new);
        FACTORIES.put(QTILFeature.TOUCHV2, V3TouchV2Plugin::new);
        FACTORIES.put(QTILFeature.TOUCHV3, V3TouchV3Plugin::new);
        FACTORIES.put(QTILFeature.TOUCHV4, V3TouchV4Plugin::new);
        FACTORIES.put(QTILFeature.UPGRADE, V3UpgradePlugin::new);
        FACTORIES.put(QTILFeature.VOICE, V3VoicePlugin::new);
    }

    private final Map<QTILFeature, V3QTILPlugin> plugins = Collections.synchronizedMap(new EnumMap<>(QTILFeature.class));
    private final QTILFeaturesPublisher featuresPublisher = new QTILFeaturesPublisher();
    private volatile V3BasicPlugin basicPlugin;

    public QTILManager() {
        GaiaClientService.getPublicationManager().register(featuresPublisher);
    }

    /** The link is up: lists the device's features and starts their plugins, then runs onReady. */
    public void onLinkUp(GaiaSender sender, Runnable onReady) {
        onLinkDown();
        V3BasicPlugin basic = new V3BasicPlugin(sender, features -> onFeatures(sender, features, onReady));
        basicPlugin = basic;
        basic.start();
    }

    /** The link is gone: stops and drops every plugin. */
    public void onLinkDown() {
        V3BasicPlugin basic = basicPlugin;
        basicPlugin = null;
        V3QTILPlugin[] running;
        synchronized (plugins) {
            running = plugins.values().toArray(new V3QTILPlugin[0]);
            plugins.clear();
        }
        for (V3QTILPlugin plugin : running) {
            plugin.stop();
        }
        if (basic != null) {
            basic.stop();
            featuresPublisher.publishFeatures(EnumSet.noneOf(QTILFeature.class));
        }
    }

    private void onFeatures(GaiaSender sender, List<Feature> features, Runnable onReady) {
        Set<QTILFeature> started = EnumSet.of(QTILFeature.BASIC);
        for (Feature listed : features) {
            QTILFeature feature = QTILFeature.valueOf(listed.getFeatureId());
            Function<GaiaSender, V3QTILPlugin> factory = feature != null ? FACTORIES.get(feature) : null;
            if (factory == null) {
                Log.i(TAG, "[onFeatures] no plugin for feature 0x" + Integer.toHexString(listed.getFeatureId()));
                continue;
            }
            V3QTILPlugin plugin = factory.apply(sender);
            plugins.put(feature, plugin);
            plugin.start(listed.getVersion());
            started.add(feature);
        }
        featuresPublisher.publishFeatures(started);
        onReady.run();
    }

    private <P> P get(QTILFeature feature, Class<P> type) {
        Object plugin = plugins.get(feature);
        return type.isInstance(plugin) ? type.cast(plugin) : null;
    }

    public BasicPlugin getBasicPlugin() {
        return basicPlugin;
    }

    public ANCPlugin getANCPlugin() {
        return get(QTILFeature.ANC, ANCPlugin.class);
    }

    public AncV2Plugin getAncV2Plugin() {
        return get(QTILFeature.ANC_V2, AncV2Plugin.class);
    }

    public AudioCurationPlugin getAudioCurationPlugin() {
        return get(QTILFeature.AUDIO_CURATION, AudioCurationPlugin.class);
    }

    public AudioFileStoragePlugin getAudioFileStoragePlugin() {
        return get(QTILFeature.AUDIO_FILE_STORAGE, AudioFileStoragePlugin.class);
    }

    public AudioResourcePlugin getAudioResourcePlugin() {
        return get(QTILFeature.AUDIO_RESOURCE, AudioResourcePlugin.class);
    }

    public BatteryPlugin getBatteryPlugin() {
        return get(QTILFeature.BATTERY, BatteryPlugin.class);
    }

    public BtAddressPlugin getBtAddressPlugin() {
        return get(QTILFeature.BT_ADDRESS, BtAddressPlugin.class);
    }

    public CodecPlugin getCodecPlugin() {
        return get(QTILFeature.CODEC_TYPE, CodecPlugin.class);
    }

    public DybassPlugin getDybassPlugin() {
        return get(QTILFeature.DYBASS, DybassPlugin.class);
    }

    public EarbudPlugin getEarbudPlugin() {
        return get(QTILFeature.EARBUD, EarbudPlugin.class);
    }

    public GainPlugin getGainPlugin() {
        return get(QTILFeature.DAC_GAIN, GainPlugin.class);
    }

    /** This client runs no gesture-configuration feature. */
    public GestureConfigurationPlugin getGestureConfigurationPlugin() {
        return null;
    }

    public LedPlugin getLedPlugin() {
        return get(QTILFeature.LED, LedPlugin.class);
    }

    public LrChannelPlugin getLrChannelPlugin() {
        return get(QTILFeature.LR_CHANNEL, LrChannelPlugin.class);
    }

    public MusicProcessingPlugin getMusicProcessingPlugin() {
        return get(QTILFeature.MUSIC_PROCESSING, MusicProcessingPlugin.class);
    }

    public OnebringtwoPlugin getOnebringtwoPlugin() {
        return get(QTILFeature.ONEBRINGTWO, OnebringtwoPlugin.class);
    }

    public PowerControlPlugin getPowerControlPlugin() {
        return get(QTILFeature.POWER_CONTROL, PowerControlPlugin.class);
    }

    public PowerTimeoutPlugin getPowerTimeoutPlugin() {
        return get(QTILFeature.POWER_TIMEOUT, PowerTimeoutPlugin.class);
    }

    public SensorPlugin getSensorPlugin() {
        return get(QTILFeature.LIGHT_SENSOR, SensorPlugin.class);
    }

    public SpatialAudioPlugin getSpatialAudioPlugin() {
        return get(QTILFeature.SPATIAL_AUDIO, SpatialAudioPlugin.class);
    }

    public TouchV2Plugin getTouchV2Plugin() {
        return get(QTILFeature.TOUCHV2, TouchV2Plugin.class);
    }

    public TouchV3Plugin getTouchV3Plugin() {
        return get(QTILFeature.TOUCHV3, TouchV3Plugin.class);
    }

    public TouchV4Plugin getTouchV4Plugin() {
        return get(QTILFeature.TOUCHV4, TouchV4Plugin.class);
    }

    public UpgradePlugin getUpgradePlugin() {
        return get(QTILFeature.UPGRADE, UpgradePlugin.class);
    }

    public VoicePlugin getVoicePlugin() {
        return get(QTILFeature.VOICE, VoicePlugin.class);
    }

    /** This client runs no voice-processing feature. */
    public VoiceProcessingPlugin getVoiceProcessingPlugin() {
        return null;
    }

    /** This client runs no voice-UI feature. */
    public VoiceUIPlugin getVoiceUIPlugin() {
        return null;
    }
}
