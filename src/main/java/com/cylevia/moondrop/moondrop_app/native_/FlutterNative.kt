/*
 * Bridges one Flutter MethodChannel to the app's native device stacks in both directions. Calls
 * from Dart arrive in onMethodCall, which answers replyFairMemory itself and hands every other
 * method to NativeMethodDispatcher and the handler list built in init. Callbacks from the Gaia
 * repositories, the FotaManager, the Bluetrum OtaController and the two USB service listeners
 * mostly become "sync..." invocations sent through invokeFlutter. USB attach, permission and
 * availability flags are kept here and pushed into usbDeviceHandler and miscHandler on every
 * change. The callbacks read handlers that init assigns, so init must finish before any device
 * event is delivered.
 */
package com.cylevia.moondrop.moondrop_app.native_

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.hardware.usb.UsbDevice
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import com.airoha.liblogger.AirohaLogger
import com.airoha.sdk.api.message.AirohaBaseMsg
import com.airoha.sdk.api.ota.FotaInfo
import com.airoha.sdk.api.utils.ChipType
import com.airoha.sdk.api.utils.FotaStatus
import com.obdelix.conexantusbtypec.svcimpl.SvcModClient
import com.obdelix.libcnxtservice.ServiceUtils
import com.google.gson.Gson
import com.cylevia.fota.utils.CryptoUtilsNative
import com.cylevia.moondrop.moondrop_app.FairMemoryReceiver
import com.cylevia.moondrop.moondrop_app.FotaManager
import com.cylevia.moondrop.moondrop_app.GaiaClientApplication
import com.cylevia.moondrop.moondrop_app.native_.generated.PlatformDiagnosticsApi
import com.cylevia.moondrop.moondrop_app.native_.handlers.AirohaHandler
import com.cylevia.moondrop.moondrop_app.native_.handlers.AncHandler
import com.cylevia.moondrop.moondrop_app.native_.handlers.AncV2Handler
import com.cylevia.moondrop.moondrop_app.native_.handlers.BleSourceSwitchFlutterHandler
import com.cylevia.moondrop.moondrop_app.native_.handlers.BluetoothConnectionHandler
import com.cylevia.moondrop.moondrop_app.native_.handlers.BluetrumFotaHandler
import com.cylevia.moondrop.moondrop_app.native_.handlers.CronetHandler
import com.cylevia.moondrop.moondrop_app.native_.handlers.DeviceInfoHandler
import com.cylevia.moondrop.moondrop_app.native_.handlers.EqHandler
import com.cylevia.moondrop.moondrop_app.native_.handlers.JieliFotaHandler
import com.cylevia.moondrop.moondrop_app.native_.handlers.M4aPlayerHandler
import com.cylevia.moondrop.moondrop_app.native_.handlers.MethodHandler
import com.cylevia.moondrop.moondrop_app.native_.handlers.MiscHandler
import com.cylevia.moondrop.moondrop_app.native_.handlers.OtaUpgradeHandler
import com.cylevia.moondrop.moondrop_app.native_.handlers.UsbDeviceHandler
import com.cylevia.moondrop.moondrop_app.native_.handlers.UtilsHandler
import com.cylevia.moondrop.moondrop_app.native_.handlers.WNOtaHandler
import com.qualcomm.qti.gaiaclient.repository.RepositoryCallback
import com.qualcomm.qti.gaiaclient.repository.audiocuration.AudioCurationRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.audiofilestorage.AudioFileStorageRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.audioresource.AudioResourceRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.battery.BatteryRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.btaddress.BtAddressRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.codec.CodecRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.deviceinfo.DeviceInformationRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.dybass.DybassRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.gain.GainRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.led.LedRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.lrchannel.LrChannelRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.musicprocessing.MusicProcessingRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.onebringtwo.OneBringTwoRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.powertimeout.PowerTimeoutRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.sensor.SensorRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.spatialaudio.SpatialAudioRepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.touchv2.TouchV2RepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.touchv3.TouchV3RepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.touchv4.TouchV4RepositoryImpl
import com.qualcomm.qti.gaiaclient.repository.voice.VoiceRepositoryImpl
import com.qualcomm.qti.gaiaclient.ui.common.StickyLiveData

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import unnamed.AirohaConnector
import unnamed.BluetrumManager
import unnamed.ChannelCallback
import unnamed.ConnectionListener
import unnamed.FlutterEventListener
import unnamed.HexUtils
import unnamed.OtaController
import unnamed.OtaErrorType
import unnamed.OtaStepRunnable
import unnamed.OtaTaskRunnable
import unnamed.RoleArgs
import unnamed.SessionState2
import unnamed.SpvDongleManager
import unnamed.SpvStatusListener
import unnamed.UpgradeSession

/**
 * Implements the listener interfaces of the stacks it registers with, so one instance is both the
 * Flutter entry point and the sink for device events; the constructor wires it into the channel,
 * the service binding, the Airoha connector, the OTA controller and the Gaia repositories.
 */
class FlutterNative(messenger: BinaryMessenger, val context: Context) :
        MethodChannel.MethodCallHandler,
        ServiceConnection,
        ConnectionListener,
        FlutterEventListener,
        ChannelCallback,
        SpvStatusListener,
        RepositoryCallback {

    companion object {
        private const val TAG = "FlutterNative"
    }

    /**
     * Nullable, but it starts as false and is read once, in init, to seed isSyDeviceAvailable;
     * nothing in this class assigns it afterwards.
     */
    private var comtureConnectResult: Boolean? = false

    /**
     * Lock held by the plug listener in both its attach and detach branches, so the flag writes
     * and Flutter messages of two plug events run one after the other.
     */
    private val mObjSync = Any()

    /**
     * Used by invokeFlutter to get back onto the main thread from other threads. SupervisorJob
     * keeps one failed launch from cancelling the later ones, and Main.immediate runs the block at
     * once when the caller is already on the main thread.
     */
    private val nativeScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // Method channels for Flutter communication
    private lateinit var channel: MethodChannel

    private var bluetrumBluetoothManager: BluetrumManager? = null

    // USB device state
    private var isSyDeviceAvailable: StickyLiveData<Boolean>? = StickyLiveData()
    /**
     * These flags start false, and each change made by the USB listeners is also passed to
     * usbDeviceHandler and miscHandler through their setters, so those handlers see the same
     * values.
     */
    private var isUsbPermissionAllowed = false
    private var isUsbDeviceAttached = false
    /**
     * Display name of the last isSynaptics device that was seen. It is passed back into
     * buildUsbDeviceMap as the preferred name, which is the second choice in getUsbDisplayName's
     * fallback chain.
     */
    private var syProductName: String? = null

    // Throttle onBatteryLevelReceived to reduce logcat/Flutter spam.
    private var lastBatteryLevelEventAtMs: Long = 0L

    /**
     * Handles USB plug events from the service client. An event without a UsbDevice is only
     * logged. The isSynaptics test picks the flow: a matching device updates the flags and syncs
     * Flutter, while any other device only gets a dongle manager lookup and a syncUsbDevice
     * message, and its detach changes nothing. The listeners read usbDeviceHandler and
     * miscHandler, which are lateinit, so they depend on init having assigned those before the
     * first event.
     */
    private val mDevicePlugListener =
            SvcModClient.DevicePlugListener { device, isAttach ->
                val usbDevice = device?.usbDevice
                if (usbDevice == null) {
                    Log.w(
                            TAG,
                            "DevicePlugListener ignored: usbDevice is null, isAttach=$isAttach"
                    )
                    return@DevicePlugListener
                }
                // The product range is inclusive, so eight IDs qualify. Example: productId 0x149c
                // passes the check. 0x149d fails, so that device takes the non-isSynaptics branch
                // on attach and is ignored on detach.
                val isSynaptics =
                        usbDevice.vendorId == 0x35d8 &&
                                usbDevice.productId in 0x1495..0x149c

                // A Synaptics detach clears the attached, permission and availability flags and
                // tells Flutter. Other detach events change no state here.
                if (!isAttach) {
                    if (isSynaptics) {
                        synchronized(mObjSync) {
                            isUsbDeviceAttached = false
                            usbDeviceHandler.setUsbDeviceAttached(false)
                            miscHandler.setUsbDeviceAttached(false)
                            isUsbPermissionAllowed = false
                            usbDeviceHandler.setUsbPermissionAllowed(false)
                            miscHandler.setUsbPermissionAllowed(false)
                            isSyDeviceAvailable?.value = false
                            invokeFlutter("syncSyState", null)
                        }
                    }
                    return@DevicePlugListener
                }
                // Attach handling takes the same mObjSync lock as detach, so a detach that arrives
                // during an attach waits until all of the attach's writes and messages are done.
                if (isAttach) {
                    synchronized(mObjSync) {
                        if (isSynaptics) {
                            // Synaptics device attached - use Synopsys flow
                            isUsbDeviceAttached = true
                            usbDeviceHandler.setUsbDeviceAttached(true)
                            miscHandler.setUsbDeviceAttached(true)
                            // The name is taken before the permission check, so syncUsbDevice
                            // carries a name even while permission is still pending.
                            syProductName = getUsbDisplayName(usbDevice)

                            // With permission already held, availability depends only on
                            // checkIsSupportedDevice. Because of the == true comparison, a null
                            // service client counts as an unsupported device.
                            if (device.hasPermission) {
                                // Synaptics device is attached and has permission.
                                val allowed = SvcModClient.get()?.checkIsSupportedDevice() == true
                                isUsbPermissionAllowed = allowed
                                usbDeviceHandler.setUsbPermissionAllowed(allowed)
                                miscHandler.setUsbPermissionAllowed(allowed)
                                isSyDeviceAvailable?.value = allowed
                                Log.d(
                                        TAG,
                                        "Synopsys USB rediscovered with permission, supported=$allowed"
                                )
                            } else {
                                // Synaptics device is not rediscovered with permission yet.
                                isUsbPermissionAllowed = false
                                usbDeviceHandler.setUsbPermissionAllowed(false)
                                miscHandler.setUsbPermissionAllowed(false)
                                isSyDeviceAvailable?.value = false
                                // The grant or refusal comes back through
                                // mDevicePermissionListener, which sets the permission flag and
                                // syncs Flutter again.
                                SvcModClient.get()?.requestPermission()
                            }

                            // Both messages go out whatever the permission state. Flutter gets the
                            // device map first and then syncSyState with no arguments, even when
                            // availability is still false.
                            invokeFlutter("syncUsbDevice", buildUsbDeviceMap(usbDevice, syProductName))
                            invokeFlutter("syncSyState", null)
                        } else {
                            // Non-Synaptics device
                            Log.d(
                                    TAG,
                                    "onStateChange: Device is not synaptics, other device attached"
                            )
                            // Only this field is replaced here, and it is used just for the
                            // product name below; setUsbCommunication is not called again, so
                            // usbDeviceHandler keeps the manager it received in init.
                            usbCommunication = SpvDongleManager.getInstance(context)
                            Log.d(
                                    TAG,
                                    "openCommunication: usbCommunication = ${usbCommunication.productName}"
                            )
                            // The dongle manager's productName is passed as the preferred name, so
                            // it is used only when the USB descriptor has no readable product
                            // name.
                            val usbComInfoMap =
                                    buildUsbDeviceMap(usbDevice, usbCommunication.productName)
                            invokeFlutter("syncUsbDevice", usbComInfoMap)
                            Log.d(
                                    TAG,
                                    "openCommunication: onSuccess, map to Flutter is ${Gson().toJson(usbComInfoMap)}"
                            )
                        }
                    }
                }
            }

    /**
     * Receives the outcome of a permission request from the service client. It does not repeat the
     * isSynaptics test, so the flags change for whichever device the service reports. It also runs
     * without mObjSync.
     */
    private val mDevicePermissionListener =
            SvcModClient.DevicePermissionListener { device, isAllowed ->
                val usbDevice = device?.usbDevice
                if (usbDevice == null) {
                    Log.w(
                            TAG,
                            "DevicePermissionListener ignored: usbDevice is null, isAllowed=$isAllowed"
                    )
                    return@DevicePermissionListener
                }
                // On grant the device is marked attached at once. The permission flag,
                // availability (told to its observer once the flags it reads are set), product
                // name and Flutter sync follow only when checkIsSupportedDevice is true.
                if (isAllowed) {
                    isUsbDeviceAttached = true
                    usbDeviceHandler.setUsbDeviceAttached(true)
                    miscHandler.setUsbDeviceAttached(true)
                    // When the service client is null or the device is not supported, the
                    // permission flag and availability stay as they were, but the attached flag
                    // set just above remains true.
                    val allowed = SvcModClient.get()?.checkIsSupportedDevice() == true
                    if (allowed) {
                        isUsbPermissionAllowed = true
                        usbDeviceHandler.setUsbPermissionAllowed(true)
                        miscHandler.setUsbPermissionAllowed(true)
                        isSyDeviceAvailable?.value = true
                        syProductName = getUsbDisplayName(usbDevice)
                        invokeFlutter("syncUsbDevice", buildUsbDeviceMap(usbDevice, syProductName))
                        invokeFlutter("syncSyState", null)
                    }
                } else {
                    // A denial changes no flags. Flutter only gets syPermissionDenied with no
                    // arguments.
                    invokeFlutter("syPermissionDenied", null)
                }
            }

    /**
     * This property must stay below the two listener properties, because Kotlin runs property
     * initializers in declaration order and a listener declared later would still be null here.
     * The binder reaches this host later through onServiceConnected and onServiceDisconnected.
     */
    private val obdelixServiceHost: ObdelixServiceLifecycleHost =
            ObdelixServiceLifecycleHost(context, mDevicePlugListener, mDevicePermissionListener)

    /**
     * Built once during construction. It uses the external cache directory, or the internal cache
     * when externalCacheDir returns null. The callback forwards progress, status and errors to
     * Flutter and ignores DFU info, current version and device info.
     */
    private val manager: FotaManager = run {
        val content = context.contentResolver
        val cacheDir = context.externalCacheDir ?: context.cacheDir
        val callback = object : FotaManager.FotaCallback {
            override fun onProgress(progress: Int) {
                Log.d(TAG, "Airoha onProgress: $progress")
                invokeFlutter(
                        "syncAirohaProgress",
                        mapOf("progress" to progress)
                )
            }

            override fun onStatusChanged(status: FotaStatus) {
                Log.d(TAG, "Airoha status Changed: ${status.name}")
                invokeFlutter("syncAirohaStatus", mapOf("status" to status.name))
            }

            override fun onDfuInfo(fotaInfo: FotaInfo?) = Unit

            // Errors reuse the syncAirohaStatus method, with status EXCEPTION and a message key,
            // so Flutter reads FOTA status and failures from a single method.
            override fun onError(error: String) {
                Log.w(TAG, "Airoha FOTA error: $error")
                invokeFlutter(
                        "syncAirohaStatus",
                        mapOf(
                                "status" to "EXCEPTION",
                                "message" to error
                        )
                )
            }

            override fun onCurrentVersion(currentVersion: String?) = Unit

            override fun onDeviceInfo(deviceInfo: FotaManager.DeviceInfo) = Unit
        }
        FotaManager(content, cacheDir, callback)
    }

    private var svcToken: ServiceUtils.SvcToken? = null

    /**
     * Set in init from the SDK session after the reset. It may be null if the session never got a
     * connector, and the safe calls that use it then skip registration.
     */
    private var _airohaDeviceConnector: AirohaConnector? = null

    /**
     * Every Bluetrum OTA callback in this class (onBluetoothReady, onReceive, onSend) reaches into
     * abOta's otaManager, so the controller must exist before the link delivers data.
     */
    private lateinit var abOta: OtaController

    private lateinit var bluetoothHandler: BluetoothConnectionHandler
    private lateinit var eqHandler: EqHandler
    private lateinit var ancHandler: AncHandler
    private lateinit var ancV2Handler: AncV2Handler
    private lateinit var usbDeviceHandler: UsbDeviceHandler
    private lateinit var deviceInfoHandler: DeviceInfoHandler
    private lateinit var utilsHandler: UtilsHandler
    private lateinit var otaUpgradeHandler: OtaUpgradeHandler
    private lateinit var bluetrumFotaHandler: BluetrumFotaHandler
    private lateinit var airohaHandler: AirohaHandler
    private lateinit var jieliFotaHandler: JieliFotaHandler
    private lateinit var miscHandler: MiscHandler
    private lateinit var cronetHandler: CronetHandler
    private lateinit var m4aPlayerHandler: M4aPlayerHandler
    private lateinit var bleSourceSwitchHandler: BleSourceSwitchFlutterHandler

    /**
     * dispatch returns false when no handler takes the method name, and onMethodCall then answers
     * notImplemented.
     */
    private lateinit var methodDispatcher: NativeMethodDispatcher

    /**
     * Assigned in init inside a try. If getInstance throws there, the field stays unassigned until
     * a non-isSynaptics attach sets it.
     */
    private lateinit var usbCommunication: SpvDongleManager

    private lateinit var fairMemoryReceiver: FairMemoryReceiver

    init {
        // The channel name has to match the one used on the Dart side. Every handler built below
        // sends its own events on this same channel.
        channel = MethodChannel(messenger, "com.cylevia.moondrop.MethodChannel")
        channel.setMethodCallHandler(this)
        // Registers the generated diagnostics API on the same messenger, separately from the
        // method channel and its handlers.
        PlatformDiagnosticsApi.setUp(messenger, PlatformDiagnosticsHostApi(PlatformDiagnostics(context)))
        // The binding result comes back through onServiceConnected and onServiceDisconnected,
        // which both forward to obdelixServiceHost.
        svcToken = ServiceUtils.bindToService(context, this)
        // Seeds availability with comtureConnectResult, which is still false, so the device counts
        // as unavailable until a USB event changes it.
        isSyDeviceAvailable?.value = this.comtureConnectResult

        // airoha
        val airohaSdk = SessionState2.instance
        val logger: AirohaLogger = airohaSdk.logger
        logger.d("AirohaSDK", "function = init()")
        val chipType = ChipType.UNKNOWN
        val apiLock: ReentrantLock = airohaSdk.lock
        logger.d("AirohaSDK", "function = init(): $chipType")
        try {
            // Tries the SDK lock once without waiting, then waits up to 3000 ms. If neither
            // attempt succeeds, the session keeps its previous connector and controls and init
            // carries on. An interruption or other exception is only logged, and the finally block
            // unlocks only when this thread actually holds the lock.
            if (apiLock.tryLock() || apiLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                val applicationContext = context.applicationContext
                // Resets the shared session. It installs a new connector built on the application
                // context and the UNKNOWN chip type, and clears every control and listener listed
                // here, so no earlier registrations survive.
                airohaSdk.chipType = chipType
                airohaSdk.connector = AirohaConnector(airohaSdk, applicationContext)
                airohaSdk.deviceControl = null
                airohaSdk.fotaControl = null
                airohaSdk.eqControl = null
                airohaSdk.ancControl = null
                airohaSdk.keyControl = null
                airohaSdk.deviceListener = null
                airohaSdk.fotaListener = null
                airohaSdk.eqListener = null
                airohaSdk.ancListener = null
            }
        } catch (e: Exception) {
            logger.e(e)
        } finally {
            if (apiLock.isHeldByCurrentThread) apiLock.unlock()
        }
        // Called before the handlers are created. A repository callback that arrived this early
        // would reach methods that read ancHandler or bluetrumFotaHandler, which are not yet
        // assigned.
        setupRepositoryCallbacks()

        // Read back from the session instead of from a local variable. If the lock was not taken
        // above, this is the connector the session already had, which may be null.
        _airohaDeviceConnector = SessionState2.instance.connector
        _airohaDeviceConnector?.registerConnectionListener2(this)

        // for bluetrum
        abOta = OtaController()
        abOta.otaStatusListener = this

        // Every handler shares the channel and the context. BluetrumFotaHandler also gets the OTA
        // controller and this instance, and AirohaHandler gets the FotaManager and the possibly
        // null connector.
        bluetoothHandler = BluetoothConnectionHandler(context, channel)
        eqHandler = EqHandler(context, channel)
        ancHandler = AncHandler(context, channel)
        ancV2Handler = AncV2Handler(context, channel)
        usbDeviceHandler = UsbDeviceHandler(context, channel)
        deviceInfoHandler = DeviceInfoHandler(context, channel)
        utilsHandler = UtilsHandler(context, channel)
        otaUpgradeHandler = OtaUpgradeHandler(context, channel)
        bluetrumFotaHandler = BluetrumFotaHandler(context, channel, abOta, this)
        airohaHandler = AirohaHandler(context, channel, manager, _airohaDeviceConnector)
        jieliFotaHandler = JieliFotaHandler(context, channel)
        miscHandler = MiscHandler(context, channel)
        cronetHandler = CronetHandler(context, channel)
        m4aPlayerHandler = M4aPlayerHandler(context, channel)
        bleSourceSwitchHandler = BleSourceSwitchFlutterHandler(context, channel)

        // Create method dispatcher with handlers
        methodDispatcher =
                NativeMethodDispatcher(
                        listOf<MethodHandler>(
                                bluetoothHandler,
                                eqHandler,
                                ancHandler,
                                ancV2Handler,
                                usbDeviceHandler,
                                deviceInfoHandler,
                                utilsHandler,
                                otaUpgradeHandler,
                                bluetrumFotaHandler,
                                airohaHandler,
                                jieliFotaHandler,
                                miscHandler,
                                cronetHandler,
                                WNOtaHandler(context, channel),
                                m4aPlayerHandler,
                                bleSourceSwitchHandler
                        )
                )

        // Initialize USB communication
        try {
            // If this throws, the failure is only logged. usbDeviceHandler then gets no dongle
            // manager from init, and usbCommunication stays unassigned.
            usbCommunication = SpvDongleManager.getInstance(context)
            usbDeviceHandler.setUsbCommunication(usbCommunication)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize UsbCommunication", e)
        }

        // Link USB device state to handlers
        usbDeviceHandler.setSvcToken(svcToken)
        // These push the initial false flags. Later changes arrive through the same setters,
        // called from the two USB listeners.
        usbDeviceHandler.setUsbPermissionAllowed(isUsbPermissionAllowed)
        usbDeviceHandler.setUsbDeviceAttached(isUsbDeviceAttached)
        // Passes this instance as the SPV event listener. onSpvStatusChanged below forwards
        // progress to Flutter without any throttling.
        usbDeviceHandler.setSpvEventListener(this)
        miscHandler.setIsSyDeviceAvailable(isSyDeviceAvailable)
        miscHandler.setUsbPermissionAllowed(isUsbPermissionAllowed)
        miscHandler.setUsbDeviceAttached(isUsbDeviceAttached)

        // Initialize FairMemory receiver
        fairMemoryReceiver = FairMemoryReceiver(channel)
        // Created last, once the channel exists. destroy is the only code here that releases it.
        fairMemoryReceiver.initialize(context)
    }

    /**
     * Reads one USB descriptor string and returns the trimmed text. It returns null when the text
     * is null, empty or whitespace only, or when the read throws. Example: "  DAC  " gives "DAC",
     * and "   " gives null.
     */
    private fun safeUsbString(block: () -> String?): String? {
        return try {
            val value = block()
            val trimmed = value?.trim()
            if (trimmed.isNullOrEmpty()) null else trimmed
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Builds the argument map for syncUsbDevice. Missing strings become empty strings rather than
     * nulls. deviceName holds the display name from the fallback chain, while rawDeviceName holds
     * the descriptor's own device name.
     */
    private fun buildUsbDeviceMap(
        usbDevice: UsbDevice,
        preferredProductName: String? = null
    ): Map<String, Any> {
        val safeProductName = safeUsbString { usbDevice.productName }
        val safeManufacturerName = safeUsbString { usbDevice.manufacturerName }
        val safeDeviceName = safeUsbString { usbDevice.deviceName }
        val displayName = getUsbDisplayName(usbDevice, preferredProductName)

        return mapOf(
                "deviceName" to displayName,
                "productName" to (safeProductName ?: ""),
                "manufacturerName" to (safeManufacturerName ?: ""),
                "rawDeviceName" to (safeDeviceName ?: ""),
                "vendorId" to usbDevice.vendorId,
                "productId" to usbDevice.productId
        )
    }

    /**
     * Returns the first usable name in this order: the descriptor product name, the preferred name
     * trimmed, the descriptor device name, and finally the literal "USB Device". Example: with no
     * product name and a preferred name of " Dongle ", the result is "Dongle".
     */
    private fun getUsbDisplayName(
        usbDevice: UsbDevice,
        preferredProductName: String? = null
    ): String {
        return safeUsbString { usbDevice.productName }
                ?: preferredProductName?.trim()?.takeIf { it.isNotEmpty() }
                ?: safeUsbString { usbDevice.deviceName }
                ?: "USB Device"
    }

    /**
     * Sends a method call to Flutter on the main thread, where channel calls must be made. On the
     * main looper the call runs at once. From any other thread a coroutine is launched on
     * Dispatchers.Main.immediate, which posts the call to the main thread. In both cases the reply
     * from Dart is not awaited.
     */
    private fun invokeFlutter(method: String, arguments: Any?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            channel.invokeMethod(method, arguments)
            return
        }
        nativeScope.launch {
            channel.invokeMethod(method, arguments)
        }
    }

    /**
     * Registers this instance with each Gaia repository held by the application. Each block checks
     * the concrete Impl type, looks up a public setCallback(RepositoryCallback) by reflection and
     * invokes it. A repository of any other type is skipped without a log. A failed lookup or
     * invoke is logged and does not stop the remaining repositories.
     */
    private fun setupRepositoryCallbacks() {
        // Setup AudioCurationRepository callback
        val audioCurationRepo = GaiaClientApplication.getInstance()
            .audioCurationRepository

        // Logs the concrete class, because a repository that is not AudioCurationRepositoryImpl
        // skips registration without any other trace.
        Log.d(TAG, "setupRepositoryCallbacks: audioCurationRepository type: ${audioCurationRepo::class.java.name}")

        if (audioCurationRepo is AudioCurationRepositoryImpl) {
            try {
                // getMethod finds public methods only, inherited ones included. A
                // NoSuchMethodException, or an exception thrown inside setCallback and wrapped in
                // InvocationTargetException, lands in the catch.
                val callbackField = audioCurationRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(audioCurationRepo, this)
                Log.d(TAG, "setupRepositoryCallbacks: AudioCurationRepository callback set successfully")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for AudioCurationRepository", e)
            }
        }

        // The remaining repositories follow the same pattern. Only the audio curation block logs
        // its type and its success, so for these a missing log line means either success or a
        // skipped type.
        val codecRepo = GaiaClientApplication.getInstance().codecRepository
        if (codecRepo is CodecRepositoryImpl) {
            try {
                val callbackField = codecRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(codecRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for CodecRepository", e)
            }
        }

        val voiceRepo = GaiaClientApplication.getInstance().voiceRepository
        if (voiceRepo is VoiceRepositoryImpl) {
            try {
                val callbackField = voiceRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(voiceRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for VoiceRepository", e)
            }
        }

        val musicProcessingRepo = GaiaClientApplication.getInstance().musicProcessingRepository
        if (musicProcessingRepo is MusicProcessingRepositoryImpl) {
            try {
                val callbackField = musicProcessingRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(musicProcessingRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for MusicProcessingRepository", e)
            }
        }

        val sensorRepo = GaiaClientApplication.getInstance().sensorRepository
        if (sensorRepo is SensorRepositoryImpl) {
            try {
                val callbackField = sensorRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(sensorRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for SensorRepository", e)
            }
        }

        val ledRepo = GaiaClientApplication.getInstance().ledRepository
        if (ledRepo is LedRepositoryImpl) {
            try {
                val callbackField = ledRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(ledRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for LedRepository", e)
            }
        }

        val lrChannelRepo = GaiaClientApplication.getInstance().lrChannelRepository
        if (lrChannelRepo is LrChannelRepositoryImpl) {
            try {
                val callbackField = lrChannelRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(lrChannelRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for LrChannelRepository", e)
            }
        }

        val gainRepo = GaiaClientApplication.getInstance().gainRepository
        if (gainRepo is GainRepositoryImpl) {
            try {
                val callbackField = gainRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(gainRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for GainRepository", e)
            }
        }

        val oneBringTwoRepo = GaiaClientApplication.getInstance().oneBringTwoRepository
        if (oneBringTwoRepo is OneBringTwoRepositoryImpl) {
            try {
                val callbackField = oneBringTwoRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(oneBringTwoRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for OneBringTwoRepository", e)
            }
        }

        val audioResourceRepo = GaiaClientApplication.getInstance().audioResourceRepository
        if (audioResourceRepo is AudioResourceRepositoryImpl) {
            try {
                val callbackField = audioResourceRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(audioResourceRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for AudioResourceRepository", e)
            }
        }

        val audioFileStorageRepo = GaiaClientApplication.getInstance().audioFileStorageRepository
        if (audioFileStorageRepo is AudioFileStorageRepositoryImpl) {
            try {
                val callbackField = audioFileStorageRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(audioFileStorageRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for AudioFileStorageRepository", e)
            }
        }

        val powerTimeoutRepo = GaiaClientApplication.getInstance().powerTimeoutRepository
        if (powerTimeoutRepo is PowerTimeoutRepositoryImpl) {
            try {
                val callbackField = powerTimeoutRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(powerTimeoutRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for PowerTimeoutRepository", e)
            }
        }

        val spatialAudioRepo = GaiaClientApplication.getInstance().spatialAudioRepository
        if (spatialAudioRepo is SpatialAudioRepositoryImpl) {
            try {
                val callbackField = spatialAudioRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(spatialAudioRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for SpatialAudioRepository", e)
            }
        }

        val touchV2Repo = GaiaClientApplication.getInstance().touchV2Repository
        if (touchV2Repo is TouchV2RepositoryImpl) {
            try {
                val callbackField = touchV2Repo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(touchV2Repo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for TouchV2Repository", e)
            }
        }

        val touchV3Repo = GaiaClientApplication.getInstance().touchV3Repository
        if (touchV3Repo is TouchV3RepositoryImpl) {
            try {
                val callbackField = touchV3Repo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(touchV3Repo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for touchV3Repository", e)
            }
        }

        val touchV4Repo = GaiaClientApplication.getInstance().touchV4Repository
        if (touchV4Repo is TouchV4RepositoryImpl) {
            try {
                val callbackField = touchV4Repo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(touchV4Repo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for touchV4Repository", e)
            }
        }

        val batteryRepo = GaiaClientApplication.getInstance().batteryRepository
        if (batteryRepo is BatteryRepositoryImpl) {
            try {
                val callbackField = batteryRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(batteryRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for BatteryRepository", e)
            }
        }

        val deviceInfoRepo = GaiaClientApplication.getInstance().deviceInfoRepository
        if (deviceInfoRepo is DeviceInformationRepositoryImpl) {
            try {
                val callbackField = deviceInfoRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(deviceInfoRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for DeviceInformationRepository", e)
            }
        }

        val btAddressRepo = GaiaClientApplication.getInstance().btAddressRepository
        if (btAddressRepo is BtAddressRepositoryImpl) {
            try {
                val callbackField = btAddressRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(btAddressRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for BtAddressRepository", e)
            }
        }

        // Dybass is the last registration. Nothing iterates over the repositories, so a new
        // repository needs its own block here to receive this callback.
        val dybassRepo = GaiaClientApplication.getInstance().dybassRepository
        if (dybassRepo is DybassRepositoryImpl) {
            try {
                val callbackField = dybassRepo.javaClass.getMethod("setCallback", RepositoryCallback::class.java)
                callbackField.invoke(dybassRepo, this)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to set callback for DybassRepository", e)
            }
        }
    }

    /**
     * Releases the FairMemory receiver created at the end of init. Nothing else set up in init is
     * undone here.
     */
    fun destroy() {
        fairMemoryReceiver.destroy()
    }

    /**
     * Converts the raw action bytes through ancHandler and sends the map under the "actions" key.
     * If the conversion throws, the error is logged and Flutter gets nothing for that update.
     */
    override fun onANCActionReceived(actions: ByteArray) {
        Log.d(TAG, "onANCActionReceived called, actions size: ${actions.size}")
        try {
            val actionsMap = ancHandler.ancActionsToMap(actions)
            Log.d(TAG, "onANCActionReceived: actionsMap = $actionsMap")
            invokeFlutter("syncANCAction", mapOf("actions" to actionsMap))
        } catch (e: Exception) {
            Log.e(TAG, "onANCActionReceived: error converting actions", e)
        }
    }

    override fun onANCModeReceived(mode: Int) {
        invokeFlutter("syncANCMode", mapOf("mode" to mode))
        Log.d(TAG, "onANCModeReceived: $mode")
    }

    /**
     * The payload is sent as a ByteArray, which the standard message codec delivers to Dart as a
     * Uint8List. The status fields travel beside it in the same map.
     */
    override fun onAudioFileStorageError(commandId: Int, reason: String, statusValue: Int, payload: ByteArray) {
        invokeFlutter(
            "syncAudioFileStorageError",
            mapOf(
                "commandId" to commandId,
                "reason" to reason,
                "statusValue" to statusValue,
                "payload" to payload
            )
        )
        Log.d(TAG, "onAudioFileStorageError: commandId=$commandId, reason=$reason, statusValue=$statusValue, payloadLen=${payload.size}")
    }

    override fun onAudioFileStorageNotification(commandId: Int, payload: ByteArray) {
        invokeFlutter(
            "syncAudioFileStorageNotification",
            mapOf(
                "commandId" to commandId,
                "payload" to payload
            )
        )
        Log.d(TAG, "onAudioFileStorageNotification: commandId=$commandId, payloadLen=${payload.size}")
    }

    override fun onAudioFileStorageResponse(commandId: Int, payload: ByteArray) {
        invokeFlutter(
            "syncAudioFileStorageResponse",
            mapOf(
                "commandId" to commandId,
                "payload" to payload
            )
        )
        Log.d(TAG, "onAudioFileStorageResponse: commandId=$commandId, payloadLen=${payload.size}")
    }

    override fun onAudioResourceReceived(index: Int) {
        invokeFlutter("syncAudioResource", mapOf("index" to index))
        Log.d(TAG, "onAudioResourceReceived: $index")
    }

    /**
     * Drops any update that arrives within 300 ms of the last one that was forwarded. Only
     * forwarded events move the timestamp. Example: events at 1000, 1200 and 1400 ms forward the
     * first, drop 1200 (200 < 300), and forward 1400 (400 >= 300). The starting value of 0 lets
     * the first event through once the uptime clock is past 300 ms.
     */
    override fun onBatteryLevelReceived(single: Int?, left: Int?, right: Int?, charger: Int?) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastBatteryLevelEventAtMs < 300L) {
            return
        }
        lastBatteryLevelEventAtMs = now

        invokeFlutter("syncBatteryLevel", mapOf(
            "single" to single,
            "left" to left,
            "right" to right,
            "charger" to charger
        ))
        Log.d(TAG, "onBatteryLevelReceived")
    }

    /**
     * Runs when the Bluetrum link is ready. The OTA state is dispatched first, and then the
     * identification command from RoleArgs is written to the link.
     */
    override fun onBluetoothReady() {
        Log.d(TAG, "onBluetoothReady")
        val controller = abOta
        val manager = controller.otaManager

        manager.dispatchStateChange()

        println("Sending OTA identification command...")
        val identityCmd = RoleArgs.identificationCommand
        println("Identification command: ${HexUtils.toHex(identityCmd)}")
        manager.sendPacket(identityCmd)
    }

    override fun onBtAddressReceived(address: String) {
        invokeFlutter("syncBtAddress", mapOf("btAddress" to address))
        Log.d(TAG, "onBtAddressReceived: $address")
    }

    /**
     * Only lc3, ldac and lhdc are forwarded, each to its own method. Any other codec name is only
     * logged.
     */
    override fun onCodecStateReceived(codec: String, state: Boolean) {
        when (codec) {
            "lc3" -> invokeFlutter("syncLc3State", mapOf("state" to state))
            "ldac" -> invokeFlutter("syncLdacState", mapOf("state" to state))
            "lhdc" -> invokeFlutter("syncLhdcState", mapOf("state" to state))
        }
        Log.d(TAG, "onCodecStateReceived: $codec = $state")
    }

        override fun onCurrentDeviceReceived(deviceNum: Int, address: String, name: String) {
        invokeFlutter("syncCurrentDevice", mapOf(
            "deviceNum" to deviceNum,
            "address" to address,
            "name" to name
        ))
        Log.d(TAG, "onCurrentDeviceReceived: $name")
    }

        override fun onCurrentDeviceNextReceived(deviceNum: Int, address: String, name: String) {
        invokeFlutter("syncCurrentDeviceNext", mapOf(
            "deviceNum" to deviceNum,
            "address" to address,
            "name" to name
        ))
        Log.d(TAG, "onCurrentDeviceNextReceived: $name")
    }

        /**
         * Button action maps are wrapped under an "actions" key, unlike the touch V2 to V4
         * callbacks below, which send the map as the whole argument.
         */
        override fun onCurrentButtonActionReceived(actions: Map<String?, Any?>) {
        invokeFlutter("syncCurrentButtonAction", mapOf("actions" to actions))
        Log.d(TAG, "onCurrentButtonActionReceived")
    }

    /**
     * Raw Airoha messages are accepted and dropped here.
     */
    override fun onDataReceived(msg: AirohaBaseMsg) {
    }

        override fun onDefaultButtonActionReceived(actions: Map<String?, Any?>) {
        invokeFlutter("syncDefaultButtonAction", mapOf("actions" to actions))
        Log.d(TAG, "onDefaultButtonActionReceived")
    }

    override fun onDybassStateReceived(state: Boolean) {
        Log.d(TAG, "onDybassStateReceived: $state")
        invokeFlutter("syncDybassState", mapOf("dybassState" to state))
    }

    override fun onEQStateReceived(state: Boolean) {
        invokeFlutter("syncEQState", mapOf("eqState" to state))
        Log.d(TAG, "onEQStateReceived: $state")
    }

    override fun onEarbudColorReceived(color: Int) {
        invokeFlutter("syncEarbudColor", mapOf("color" to color))
        Log.d(TAG, "onEarbudColorReceived: $color")
    }

    override fun onEarbudLangReceived(lang: Int) {
        invokeFlutter("syncEarbudLang", mapOf("lang" to lang))
        Log.d(TAG, "onEarbudLangReceived: $lang")
    }

    override fun onEarbudSNLReceived(sn: String) {
        invokeFlutter("syncEarbudSNL", mapOf("sn" to sn))
        Log.d(TAG, "onEarbudSNLReceived: $sn")
    }

    override fun onEarbudSNRReceived(sn: String) {
        invokeFlutter("syncEarbudSNR", mapOf("sn" to sn))
        Log.d(TAG, "onEarbudSNRReceived: $sn")
    }

    override fun onGainIndexReceived(index: Int) {
        invokeFlutter("syncGainIndex", mapOf("index" to index))
        Log.d(TAG, "onGainIndexReceived: $index")
    }

    override fun onHeadTrackingStateReceived(state: Int) {
        invokeFlutter("syncHeadTrackingState", mapOf("state" to state))
        Log.d(TAG, "onHeadTrackingStateReceived: $state")
    }

    override fun onLedStateReceived(state: Boolean) {
        invokeFlutter("syncLedState", mapOf("state" to state))
        Log.d(TAG, "onLedStateReceived: $state")
    }

    override fun onLrChannelReversedReceived(state: Boolean) {
        invokeFlutter("syncIfLrChannelReversed", mapOf("state" to state))
        Log.d(TAG, "onLrChannelReversedReceived: $state")
    }

    override fun onOneBringTwoStateReceived(state: Boolean) {
        invokeFlutter("syncOneBringTwoState", mapOf("state" to state))
        Log.d(TAG, "onOneBringTwoStateReceived: $state")
    }

    override fun onOneBringTwoTimeoutReceived(timeout: Int) {
        invokeFlutter("syncOneBringTwoTimeout", mapOf("timeout" to timeout))
        Log.d(TAG, "onOneBringTwoTimeoutReceived: $timeout")
    }

    /**
     * Logged at warn level and sent as a map with two keys, source and reason.
     */
    override fun onOperationTooFrequentReceived(source: String, reason: String) {
        val tooFrequentMap = mapOf(
            "source" to source,
            "reason" to reason
        )
        Log.w(TAG, "onOperationTooFrequentReceived: source=$source, reason=$reason")
        invokeFlutter("syncOperationTooFrequent", tooFrequentMap)
    }

    override fun onPEQReceived(peq: List<Map<String, String>>) {
        invokeFlutter("syncPEQ", mapOf("peq" to peq))
        Log.d(TAG, "onPEQReceived: ${peq.size} bands")
    }

    /**
     * The touch action map is passed directly as the channel argument, so on the Dart side its
     * keys sit at the top level of the arguments.
     */
    override fun onTouchV2CurrentActionReceived(actions: Map<String, Int>) {
        invokeFlutter("syncCurrentActionV2", actions)
        Log.d(TAG, "onTouchV2CurrentActionReceived")
    }

    override fun onTouchV2DefaultActionReceived(actions: Map<String, Int>) {
        invokeFlutter("syncDefaultActionV2", actions)
        Log.d(TAG, "onTouchV2DefaultActionReceived")
    }

    override fun onTouchV3CurrentActionReceived(actions: Map<String, Int>) {
        Log.d(TAG, "onTouchV3CurrentActionReceived: $actions")
        invokeFlutter("syncCurrentActionV3", actions)
        Log.d(TAG, "onTouchV3CurrentActionReceived")
    }

    override fun onTouchV3DefaultActionReceived(actions: Map<String, Int>) {
        invokeFlutter("syncDefaultActionV3", actions)
        Log.d(TAG, "onTouchV3DefaultActionReceived")
    }

    override fun onTouchV4CurrentActionReceived(actions: Map<String, Int>) {
        invokeFlutter("syncCurrentActionV4", actions)
        Log.d(TAG, "onTouchV4CurrentActionReceived: $actions")
    }

    override fun onTouchV4DefaultActionReceived(actions: Map<String, Int>) {
        invokeFlutter("syncDefaultActionV4", actions)
        Log.d(TAG, "onTouchV4DefaultActionReceived: $actions")
    }

    override fun onTouchV4KnockStateReceived(state: Int) {
        invokeFlutter("syncKnockStateV4", mapOf("state" to state))
        Log.d(TAG, "onTouchV4KnockStateReceived: $state")
    }

    override fun onTwsConnectionStatusReceived(status: Int) {
        invokeFlutter("syncTwsConnectionStatus", mapOf("status" to status))
        Log.d(TAG, "onTwsConnectionStatusReceived: $status")
    }

    override fun onVoiceConfReceived(readAllEnable: Boolean, lang: Int, volume: Int) {
        invokeFlutter("syncVoiceConf", mapOf(
            "enabled" to readAllEnable,
            "volume" to lang,
            "index" to volume
        ))
        Log.d(TAG, "onVoiceConfReceived: enabled=$readAllEnable, volume=$lang, index=$volume")
    }

    override fun onVoiceIndexReceived(index: Int) {
        invokeFlutter("syncVoiceIndex", mapOf("index" to index))
        Log.d(TAG, "onVoiceIndexReceived: $index")
    }

    override fun onStandbyTimeoutReceived(enabled: Boolean, timeout: Int) {
        invokeFlutter("syncStandbyTimeout", mapOf(
            "enabled" to enabled,
            "timeout" to timeout
        ))
        Log.d(TAG, "onStandbyTimeoutReceived: enabled=$enabled, timeout=$timeout")
    }

    override fun onPowerOffTimeoutReceived(enabled: Boolean, timeout: Int) {
        invokeFlutter("syncPowerOffTimeout", mapOf(
            "enabled" to enabled,
            "timeout" to timeout
        ))
        Log.d(TAG, "onPowerOffTimeoutReceived: enabled=$enabled, timeout=$timeout")
    }

    override fun onSensorStateReceived(state: Boolean) {
        invokeFlutter("syncSensorState", mapOf("state" to state))
        Log.d(TAG, "onSensorStateReceived: $state")
    }

        override fun onSelectedSetReceived(setId: Int) {
        invokeFlutter("syncEQSelectSet", mapOf("value" to setId))
        Log.d(TAG, "onSelectedSetReceived: $setId")
    }

    override fun onSpatialAudioStateReceived(state: Boolean) {
        invokeFlutter("syncSpatialAudioState", mapOf("state" to state))
        Log.d(TAG, "onSpatialAudioStateReceived: $state")
    }

    /**
     * Progress is forwarded as received, with no throttle like the one on battery levels.
     */
    override fun onSpvStatusChanged(progress: Int) {
        invokeFlutter("syncSpvProgress", mapOf("spvProgress" to progress))
    }

    /**
     * Both service callbacks only forward to obdelixServiceHost, which holds the bound service
     * state.
     */
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        obdelixServiceHost.onConnected(binder)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        obdelixServiceHost.onDisconnected()
    }

    /**
     * The single-argument status callback, along with onReceiveChannel and onReceiveTwsInfo, is
     * accepted and ignored. OTA status is handled by the two-argument overload.
     */
    override fun onStatusChanged(status: Int) {

    }

    override fun onReceiveChannel(value: Boolean) {

    }

    override fun onReceiveTwsInfo(battery: Boolean, mode: Boolean) {

    }

    override fun onReceiveVersion(version: Int) {
        val versionStr = String.format(
                Locale.getDefault(),
                "%d.%d.%d.%d",
                (version shr 12) and 0xf,
                (version shr 8) and 0xf,
                (version shr 4) and 0xf,
                version and 0xf
        )
        Log.d(TAG, "onReceiveVersion: version = $versionStr")

        invokeFlutter("syncBluetrumVersion", mapOf("bluetrumVersion" to versionStr))
    }

    /**
     * Maps the OTA status codes 0 to 7 onto BluetrumFotaHandler steps. param is used only by code
     * 2, as the progress value, and by code 7, as the failure code. Any other code is ignored.
     */
    override fun onStatusChanged(status: Int, param: Int) {
        when (status) {
            0 -> bluetrumFotaHandler.otaReady()
            1 -> bluetrumFotaHandler.otaStart()
            2 -> bluetrumFotaHandler.otaUpdating(param)
            3 -> bluetrumFotaHandler.otaPause()
            4 -> bluetrumFotaHandler.otaContinue()
            5 -> bluetrumFotaHandler.otaFinish()
            6 -> bluetrumFotaHandler.otaWaitFinish()
            7 -> bluetrumFotaHandler.otaStatusFail(param)
            else -> Unit
        }
    }

    /**
     * Parses one frame from the Bluetrum link. Byte 0 is the command type, byte 1 the sequence
     * number, and the rest depends on the type. A null array throws at data!!. Frames shorter than
     * 3 bytes and unknown command types are ignored.
     */
    override fun onReceive(data: ByteArray?) {
        val controller = abOta
        val manager = controller.otaManager
        // The OTA listener callbacks below are posted to this handler rather than called inline,
        // so they run after onReceive returns.
        val timerHandler: Handler = manager.mainHandler
        if (data!!.size >= 3) {
            val buffer = ByteBuffer.wrap(data)
            val cmdType = buffer.get()
            val seqNum = buffer.get()

            println(
                    "processData: cmdType=0x${String.format(
                        "%02X",
                        cmdType
                    )} seqNum=$seqNum dataLen=${data.size}"
            )
            // Kotlin's Byte is signed, so the command bytes 0x91, 0x90 and 0x92 appear here as
            // -111, -112 and -110.
            when (cmdType.toInt()) {
                -111 -> { // 0x91: get info
                    // Clears the callbacks scheduled before this reply arrived.
                    manager.cancelPendingCallbacks()
                    val cmdSubType = buffer.get()
                    val responseData = ByteArray(buffer.remaining())
                    buffer.get(responseData, 0, buffer.remaining())
                    println(
                            "processGetInfo: cmdSubType=0x${String.format(
                                "%02X",
                                cmdSubType
                            )}, allowedUpdate=${manager.isReady}, dataProvider=${manager.dataProvider != null}"
                    )

                    // Every get-info subtype goes to handleResponse first. Subtypes 1 and 2 then
                    // get the extra handling below, and any other subtype gets nothing more.
                    manager.handleResponse(cmdSubType, responseData)
                    when (cmdSubType.toInt()) {
                        // Subtype 1 answers with the firmware file's 4-byte MD5 digest. The packet
                        // is 9 bytes long: 0x91, the sequence number, 2, 0xFFFF written
                        // little-endian as FF FF, then the 4 hash bytes (1+1+1+2+4 = 9). When no
                        // data provider is set, nothing is sent.
                        0x01 -> {
                            manager.dataProvider?.let { provider ->
                                try {
                                    val md5Hash =
                                            CryptoUtilsNative.calculateMD5Hash4BytesFromFileNative(
                                                    (provider.source as UpgradeSession).primary as String?
                                            )
                                    // A missing digest or one of the wrong length is thrown as an
                                    // IOException, so it ends in the same DATA_READER_ERROR as a
                                    // failed file read.
                                    if (md5Hash == null || md5Hash.size != 4) {
                                        throw IOException("Failed to calculate MD5 hash")
                                    }
                                    val seq = manager.sequence
                                    val md5Buffer =
                                            ByteBuffer.allocate(9)
                                                    .order(ByteOrder.LITTLE_ENDIAN)
                                    md5Buffer.put(0x91.toByte())
                                    // The post-increment writes the current sequence value and
                                    // then advances it, so the next packet uses the following
                                    // number.
                                    md5Buffer.put(seq.value++)
                                    md5Buffer.put(2.toByte())
                                    md5Buffer.putShort(0xFFFF.toShort())
                                    md5Buffer.put(md5Hash, 0, 4)
                                    manager.sendPacket(md5Buffer.array())
                                    manager.scheduleTimeout()
                                } catch (e: IOException) {
                                    manager.notifyOnError(OtaErrorType.DATA_READER_ERROR)
                                }
                            }
                        }

                        0x02 -> {
                            // Subtype 2 starts the transfer only when the manager is ready.
                            // Otherwise pending callbacks are cleared and the error is reported as
                            // a refusal by the device.
                            if (manager.isReady) {
                                manager.sendOtaStart()
                            } else {
                                manager.cancelPendingCallbacks()
                                manager.notifyOnError(OtaErrorType.REFUSED_BY_DEVICE)
                            }
                        }
                    }
                }

                -112 -> { // 0x90: notify status
                    // The status byte is signed as well: -3, -2, -128 and -1 are 0xFD, 0xFE, 0x80
                    // and 0xFF.
                    val status = buffer.get()
                    val listener = manager.listener
                    println(
                            "processNotifyStatus: status=0x${String.format(
                                "%02X",
                                status
                            )}, isUpdating=${manager.running}, isUpdatePause=${manager.updatePaused}"
                    )
                    when (status.toInt()) {
                        -3 -> {
                            // Status -3 pauses the transfer: the manager is marked not ready, not
                            // running and paused, and the listener is given code 0.
                            manager.cancelPendingCallbacks()
                            manager.isReady = false
                            manager.running = false
                            manager.updatePaused = true
                            timerHandler.post(OtaTaskRunnable(listener, 0))
                        }
                        -2 -> {
                            // Status -2 resumes the transfer. Listener code 3 is posted first,
                            // then the manager is set running and unpaused and a confirm is sent.
                            timerHandler.post(OtaTaskRunnable(listener, 3))
                            manager.running = true
                            manager.updatePaused = false
                            manager.sendConfirm()
                        }
                        3 -> {
                            // Statuses 3 and 0 both clear pending callbacks and schedule a retry;
                            // 3 also logs that the next block is due.
                            println("processNotifyStatus: STATE_NEXT_BLOCK, sending next block")
                            manager.cancelPendingCallbacks()
                            manager.scheduleRetry()
                        }
                        -128 -> {
                            // For 0x80 the transfer stops. Both the listener (code 4) and
                            // OtaStepRunnable are posted to the OTA main handler.
                            manager.cancelPendingCallbacks()
                            manager.running = false
                            manager.endAccepted = false
                            timerHandler.post(OtaTaskRunnable(listener, 4))
                            // Read immediately after being set to false, so OtaStepRunnable is
                            // built with false here.
                            val endAccepted = manager.endAccepted
                            timerHandler.post(OtaStepRunnable(manager, endAccepted, 4))
                        }
                        -1 -> {
                            // Status -1 ends the session. started takes the provider's isPng value
                            // when a provider exists, listener code 1 is posted, and the manager
                            // is released.
                            manager.cancelPendingCallbacks()
                            val provider = manager.dataProvider
                            provider?.let { manager.started = it.isPng }
                            timerHandler.post(OtaTaskRunnable(listener, 1))
                            manager.release()
                        }
                        0 -> {
                            manager.cancelPendingCallbacks()
                            manager.scheduleRetry()
                        }
                        else -> {
                            // Any other status is reported as a device error that carries the raw
                            // status byte.
                            val errorType = OtaErrorType.REPORT_FROM_DEVICE
                            errorType.setDeviceErrorCode(status)
                            manager.cancelPendingCallbacks()
                            manager.notifyOnError(errorType)
                        }
                    }
                }

                -110 -> { // 0x92: query, a list of (subtype, length, content) entries
                    // The payload is walked entry by entry. Example: 01 02 AA BB 03 01 CC yields
                    // subtype 1 with AA BB, then subtype 3 with CC, and the loop ends when no
                    // bytes remain. A tail of two or fewer bytes is never parsed, so an entry made
                    // of just a subtype and a zero length at the end is not handled.
                    manager.cancelPendingCallbacks()
                    var blockData = ByteArray(buffer.remaining())
                    buffer.get(blockData, 0, buffer.remaining())
                    while (blockData.size > 2) {

                        val bbq = ByteBuffer.wrap(blockData)

                        // 第一個欄位（subtype）
                        val subtype = bbq.get()

                        // 第二個欄位（lengthContent）
                        val lengthContent = bbq.get().toInt() and 0xFF
                        // An entry that claims more bytes than remain ends the parse. Entries
                        // already passed to handleResponse keep their effect.
                        if (lengthContent > bbq.remaining()) break

                        // 接著讀 lengthContent 長度的 data
                        val content = ByteArray(lengthContent)
                        bbq.get(content)

                        manager.handleResponse(subtype, content)

                        // 看剩餘是否還有資料
                        if (!bbq.hasRemaining()) break

                        // 更新 blockData 為剩餘的資料
                        val newRemain = ByteArray(bbq.remaining())
                        bbq.get(newRemain)
                        blockData = newRemain
                    }
                    // The state change is dispatched once, after all entries have been handled,
                    // not once per entry.
                    manager.dispatchStateChange()
                }
            }
        }
    }

    /**
     * Runs after a packet has been sent and decides whether to send the next OTA data chunk. When
     * the manager reports isFinished, it checks whether the current block still has data to send
     * or has reached a block boundary.
     */
    override fun onSend(data: ByteArray?) {
        Log.d(TAG, "onSend")
        val controller = abOta
        val manager = controller.otaManager
        val isPackSend = manager.isFinished
        if (isPackSend) {
            println(
                    "runDataSend: 1, dataProvider=${manager.dataProvider != null}, allowedUpdate=${manager.isReady}, isUpdating=${manager.running}, isUpdatePause=${manager.updatePaused}"
            )
            var canSendNow = false
            if (manager.isReady) {
                val reader = manager.dataProvider!!
                val limit = reader.limit
                val read = reader.position
                // A limit of -1 means no cap per block, so sending continues while position
                // differs from totalLength. Otherwise sending stops when position minus duration
                // reaches the limit, or when the whole file has been sent. Example: duration 4096,
                // limit 1024, totalLength 10000. Position 4608 keeps sending, and position 5120
                // stops because 5120 - 4096 = 1024.
                canSendNow =
                        if (limit == -1) {
                            read != reader.totalLength
                        } else {
                            !(read - (reader.duration) == limit || read == reader.totalLength)
                        }
            }
            if (canSendNow) {
                println("runDataSend: canSendNow=true, calling sendOtaDataOnce")
                try {
                    manager.sendOtaData()
                    println("runDataSend: sendOtaDataOnce returned")
                } catch (e: Throwable) {
                    println("runDataSend: sendOtaDataOnce CRASHED: $e")
                    e.printStackTrace()
                    // The exception is logged and rethrown, so the caller of onSend still receives
                    // it.
                    throw e
                }
            } else {
                var blockSendFinish = false
                val reader = manager.dataProvider
                if (reader != null) {
                    val limit = reader.limit
                    val read = reader.position
                    // This repeats the boundary test without the readiness condition. A finished
                    // block therefore still leads to a timeout or a pending retry even when the
                    // manager is not ready.
                    blockSendFinish =
                            if (limit == -1) {
                                read == reader.totalLength
                            } else {
                                read - (reader.duration) == limit || read == reader.totalLength
                            }
                }
                // At a block boundary the code waits for the device. If a retry is already
                // scheduled nothing more is done; otherwise a timeout is scheduled.
                if (blockSendFinish) {
                    if (manager.retryPending) {
                        println("runDataSend: blockSendFinish, next block already scheduled")
                    } else {
                        println("runDataSend: blockSendFinish, waitingForTimeout")
                        manager.scheduleTimeout()
                    }
                } else {
                    println("runDataSend: canSendNow=false, blockSendFinish=false, doing nothing")
                }
            }
        } else {
            println("runDataSend: 2")
            // When isFinished is false, the check is retried through OtaStepRunnable after 200 ms
            // instead of sending now.
            manager.timerHandler.postDelayed(OtaStepRunnable(manager, 2), 200L)
        }
    }

    /**
     * Runs on the platform thread for every call from Dart. replyFairMemory is answered here, and
     * every other method goes to the dispatcher.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Handle FairMemory request reply
        if (call.method == "replyFairMemory") {
            val notifyType = call.argument<Int>("notifyType") ?: 0
            val notifyId = call.argument<Int>("notifyId") ?: 0
            val success = call.argument<Boolean>("success") ?: false
            // Missing arguments default to 0, 0 and false. Example: {notifyType: 3, notifyId: 7,
            // success: false} calls reply(3, 7, 1, null). Dart always receives true, whatever the
            // reply does.
            val bytError = if (!success) 1 else 0
            fairMemoryReceiver.reply(notifyType, notifyId, bytError, null)
            result.success(true)
            return
        }

        // When no handler claims the method, notImplemented is returned, which the Dart side sees
        // as a MissingPluginException.
        val handled = methodDispatcher.dispatch(call, result)
        if (!handled) {
            result.notImplemented()
        }
    }
}
