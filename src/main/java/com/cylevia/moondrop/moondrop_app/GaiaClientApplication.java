/*
 * Android application object that creates one instance of each device-feature repository as public
 * final fields and makes itself reachable through a static accessor. onCreate prepares
 * GaiaClientService, calls init on every repository except discoveryRepository and
 * connectionRepository, and then subscribes a connection listener. When the listener sees any
 * device reach DISCONNECTED, it calls resetRepositories(false), which clears most repository state
 * but keeps upgrade data. onTerminate removes the subscription and releases the service and the
 * media playback repository.
 */
package com.cylevia.moondrop.moondrop_app;

import android.app.Application;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.Device;
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.ConnectionSubscriber;
import com.qualcomm.qti.gaiaclient.repository.audiocuration.AudioCurationRepository;
import com.qualcomm.qti.gaiaclient.repository.audiocuration.AudioCurationRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.audiofilestorage.AudioFileStorageRepository;
import com.qualcomm.qti.gaiaclient.repository.audiofilestorage.AudioFileStorageRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.audioresource.AudioResourceRepository;
import com.qualcomm.qti.gaiaclient.repository.audioresource.AudioResourceRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.battery.BatteryRepository;
import com.qualcomm.qti.gaiaclient.repository.battery.BatteryRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.btaddress.BtAddressRepository;
import com.qualcomm.qti.gaiaclient.repository.btaddress.BtAddressRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.codec.CodecRepository;
import com.qualcomm.qti.gaiaclient.repository.codec.CodecRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.connection.ConnectionRepository;
import com.qualcomm.qti.gaiaclient.repository.connection.ConnectionRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.deviceinfo.DeviceInformationRepository;
import com.qualcomm.qti.gaiaclient.repository.deviceinfo.DeviceInformationRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.discovery.DiscoveryRepository;
import com.qualcomm.qti.gaiaclient.repository.discovery.DiscoveryRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.dybass.DybassRepository;
import com.qualcomm.qti.gaiaclient.repository.dybass.DybassRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.earbudfit.EarbudFitRepository;
import com.qualcomm.qti.gaiaclient.repository.earbudfit.EarbudFitRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.features.FeaturesRepository;
import com.qualcomm.qti.gaiaclient.repository.features.FeaturesRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.gain.GainRepository;
import com.qualcomm.qti.gaiaclient.repository.gain.GainRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.led.LedRepository;
import com.qualcomm.qti.gaiaclient.repository.led.LedRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.lrchannel.LrChannelRepository;
import com.qualcomm.qti.gaiaclient.repository.lrchannel.LrChannelRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.mediaplayback.MediaPlaybackRepository;
import com.qualcomm.qti.gaiaclient.repository.mediaplayback.MediaPlaybackRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.musicprocessing.MusicProcessingRepository;
import com.qualcomm.qti.gaiaclient.repository.musicprocessing.MusicProcessingRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.onebringtwo.OneBringTwoRepository;
import com.qualcomm.qti.gaiaclient.repository.onebringtwo.OneBringTwoRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.powercontrol.PowerControlRepository;
import com.qualcomm.qti.gaiaclient.repository.powercontrol.PowerControlRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.powertimeout.PowerTimeoutRepository;
import com.qualcomm.qti.gaiaclient.repository.powertimeout.PowerTimeoutRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.sensor.SensorRepository;
import com.qualcomm.qti.gaiaclient.repository.sensor.SensorRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.spatialaudio.SpatialAudioRepository;
import com.qualcomm.qti.gaiaclient.repository.spatialaudio.SpatialAudioRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.system.SystemRepository;
import com.qualcomm.qti.gaiaclient.repository.system.SystemRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.touchv2.TouchV2Repository;
import com.qualcomm.qti.gaiaclient.repository.touchv2.TouchV2RepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.touchv3.TouchV3Repository;
import com.qualcomm.qti.gaiaclient.repository.touchv3.TouchV3RepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.touchv4.TouchV4Repository;
import com.qualcomm.qti.gaiaclient.repository.touchv4.TouchV4RepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.upgrade.UpgradeRepository;
import com.qualcomm.qti.gaiaclient.repository.upgrade.UpgradeRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.voice.VoiceRepository;
import com.qualcomm.qti.gaiaclient.repository.voice.VoiceRepositoryImpl;
import com.qualcomm.qti.gaiaclient.repository.voiceprocessing.VoiceProcessingRepository;
import com.qualcomm.qti.gaiaclient.repository.voiceprocessing.VoiceProcessingRepositoryImpl;

public class GaiaClientApplication extends Application {
    /**
     * Set in onCreate, so it stays null until the platform has called onCreate on this object;
     * getInstance returns that null if called earlier.
     */
    private static GaiaClientApplication gaiaClientApplication;

    /**
     * Field initialisers run when the Application is constructed, before onCreate, so these
     * objects exist before GaiaClientService.prepare runs; onCreate later calls init on most of
     * them once the service is prepared.
     */
    public final DiscoveryRepository discoveryRepository = new DiscoveryRepositoryImpl();
    public final FeaturesRepository featuresRepository = new FeaturesRepositoryImpl();
    public final ConnectionRepository connectionRepository = new ConnectionRepositoryImpl();
    public final DeviceInformationRepository deviceInfoRepository = new DeviceInformationRepositoryImpl();
    /**
     * The upgrade repository receives the device-information repository. Java rejects a
     * simple-name reference to a field declared further down, so deviceInfoRepository must stay
     * declared above this line.
     */
    public final UpgradeRepository upgradeRepository = new UpgradeRepositoryImpl(deviceInfoRepository);
    public final AudioCurationRepository audioCurationRepository = new AudioCurationRepositoryImpl();
    public final VoiceRepository voiceRepository = new VoiceRepositoryImpl();
    public final CodecRepository codecRepository = new CodecRepositoryImpl();
    public final GainRepository gainRepository = new GainRepositoryImpl();
    public final SystemRepository systemRepository = new SystemRepositoryImpl();
    public final MusicProcessingRepository musicProcessingRepository = new MusicProcessingRepositoryImpl();
    public final EarbudFitRepository earbudFitRepository = new EarbudFitRepositoryImpl();
    public final VoiceProcessingRepository voiceProcessingRepository = new VoiceProcessingRepositoryImpl();
    public final MediaPlaybackRepository mediaPlaybackRepository = new MediaPlaybackRepositoryImpl();
    public final BatteryRepository batteryRepository = new BatteryRepositoryImpl();
    public final SensorRepository sensorRepository = new SensorRepositoryImpl();
    public final LedRepository ledRepository = new LedRepositoryImpl();
    public final OneBringTwoRepository oneBringTwoRepository = new OneBringTwoRepositoryImpl();
    public final AudioResourceRepository audioResourceRepository = new AudioResourceRepositoryImpl();
    public final AudioFileStorageRepository audioFileStorageRepository = new AudioFileStorageRepositoryImpl();
    public final PowerTimeoutRepository powerTimeoutRepository = new PowerTimeoutRepositoryImpl();
    public final PowerControlRepository powerControlRepository = new PowerControlRepositoryImpl();
    public final LrChannelRepository lrChannelRepository = new LrChannelRepositoryImpl();
    public final BtAddressRepository btAddressRepository = new BtAddressRepositoryImpl();
    public final TouchV2Repository touchV2Repository = new TouchV2RepositoryImpl();
    public final TouchV3Repository touchV3Repository = new TouchV3RepositoryImpl();
    public final TouchV4Repository touchV4Repository = new TouchV4RepositoryImpl();
    public final SpatialAudioRepository spatialAudioRepository = new SpatialAudioRepositoryImpl();
    public final DybassRepository dybassRepository = new DybassRepositoryImpl();

    /**
     * Held in a field so the same instance is passed to both subscribe in onCreate and unsubscribe
     * in onTerminate.
     */
    private final ConnectionSubscriber connectionSubscriber = new ConnectionSubscriber() {
        // Connection errors are ignored here; only state changes lead to a reset.
        @Override
        public void onConnectionError(Device device, BluetoothStatus bluetoothStatus) {
        }

        @Override
        public void onConnectionStateChanged(Device device, ConnectionState connectionState) {
            // Only DISCONNECTED triggers cleanup, and the device argument is not checked, so a
            // disconnect reported for any device clears the shared state. Passing false leaves
            // upgradeRepository untouched, so upgrade data survives a disconnect while every other
            // repository in resetRepositories is cleared.
            if (connectionState == ConnectionState.DISCONNECTED) {
                resetRepositories(false);
            }
        }
    };

    /**
     * Returns the object stored by onCreate, giving code without a Context access to the shared
     * repository fields.
     */
    public static GaiaClientApplication getInstance() {
        return gaiaClientApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static is assigned before any init call, so getInstance already returns this object
        // while the repositories below are being initialised.
        gaiaClientApplication = this;
        // The service is prepared before any repository init and before getPublicationManager is
        // used at the end of this method.
        GaiaClientService.prepare(this);
        featuresRepository.init();
        deviceInfoRepository.init();
        upgradeRepository.init();
        // Only the system and media playback repositories are given the Application as an
        // argument; the other init calls take none.
        systemRepository.init(this);
        musicProcessingRepository.init();
        audioCurationRepository.init();
        earbudFitRepository.init();
        mediaPlaybackRepository.init(this);
        voiceProcessingRepository.init();
        batteryRepository.init();
        voiceRepository.init();
        codecRepository.init();
        gainRepository.init();
        sensorRepository.init();
        ledRepository.init();
        oneBringTwoRepository.init();
        audioResourceRepository.init();
        audioFileStorageRepository.init();
        powerTimeoutRepository.init();
        powerControlRepository.init();
        lrChannelRepository.init();
        btAddressRepository.init();
        touchV2Repository.init();
        spatialAudioRepository.init();
        touchV3Repository.init();
        touchV4Repository.init();
        dybassRepository.init();
        // The subscription comes after every init call, so a disconnect seen by this subscriber
        // leads to reset calls only on repositories that have already been initialised.
        GaiaClientService.getPublicationManager().subscribe(connectionSubscriber);
    }

    /**
     * Android calls onTerminate only in emulated process environments, not on production devices,
     * so on real hardware this teardown does not run when the process is killed.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        // The listener is unsubscribed while the service is still prepared, because release
        // follows on the next line.
        GaiaClientService.getPublicationManager().unsubscribe(connectionSubscriber);
        GaiaClientService.release(this);
        // Media playback was initialised with this Application in onCreate and is released with
        // the same object here, after the service.
        mediaPlaybackRepository.release(this);
    }

    /**
     * Reset the repositories contexts and states.
     *
     * @param resetUpgrade <code>true</code> reset also the upgrade data. <code>false</code> otherwise.
     */
    public void resetRepositories(boolean resetUpgrade) {
        // reset is called on every repository except discovery, connection, system and media
        // playback, which keep their state; upgrade is reset only when the flag is set. For
        // example, a call from the disconnect listener with false resets twenty-four repositories
        // and skips upgradeRepository.
        audioCurationRepository.reset();
        voiceRepository.reset();
        codecRepository.reset();
        gainRepository.reset();
        deviceInfoRepository.reset();
        earbudFitRepository.reset();
        featuresRepository.reset();
        musicProcessingRepository.reset();
        voiceProcessingRepository.reset();
        batteryRepository.reset();
        sensorRepository.reset();
        ledRepository.reset();
        oneBringTwoRepository.reset();
        audioResourceRepository.reset();
        audioFileStorageRepository.reset();
        powerTimeoutRepository.reset();
        powerControlRepository.reset();
        lrChannelRepository.reset();
        btAddressRepository.reset();
        touchV2Repository.reset();
        spatialAudioRepository.reset();
        touchV3Repository.reset();
        touchV4Repository.reset();
        dybassRepository.reset();
        // Callers that need to discard upgrade data as well must pass true; the disconnect
        // listener in this class always passes false.
        if (resetUpgrade) {
            upgradeRepository.reset();
        }
    }

}
